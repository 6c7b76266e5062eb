// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.content;

import java.util.Date;

public class SmallestContentVersionVO {
    private final Integer id;
    private final Integer contentId;
    private final Integer languageId;
    private final Date modifiedDateTime;

    public SmallestContentVersionVO(Integer id, Integer contentId, Integer languageId, Date modifiedDateTime) {
        this.id = id;
        this.contentId = contentId;
        this.languageId = languageId;
        this.modifiedDateTime = modifiedDateTime;
    }

    public Integer getId() {
        return id;
    }

    public Integer getContentId() {
        return contentId;
    }

    public Integer getLanguageId() {
        return languageId;
    }

    public Date getModifiedDateTime() {
        return modifiedDateTime;
    }
}
