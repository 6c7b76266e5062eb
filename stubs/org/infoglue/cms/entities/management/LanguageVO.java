// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.management;

public class LanguageVO {
    private final Integer languageId;
    private final String languageCode;

    public LanguageVO(Integer languageId, String languageCode) {
        this.languageId = languageId;
        this.languageCode = languageCode;
    }

    public Integer getLanguageId() {
        return languageId;
    }

    public String getLanguageCode() {
        return languageCode;
    }
    public Integer getId() {
        return languageId;
    }
}
