// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.content;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** A content version: its attributes and the categories assigned per category attribute. */
public class ContentVersionVO extends SmallestContentVersionVO {
    private final Map<String, String> attributes;
    private final Map<String, List<Integer>> categories;

    public ContentVersionVO(Integer id, Integer contentId, Integer languageId, Date modifiedDateTime,
            Map<String, String> attributes, Map<String, List<Integer>> categories) {
        super(id, contentId, languageId, modifiedDateTime);
        this.attributes = attributes;
        this.categories = categories;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public Map<String, List<Integer>> getCategories() {
        return categories;
    }
}
