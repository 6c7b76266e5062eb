// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.management;

import java.util.Map;

public class CategoryVO {
    private final Integer id;
    private final String name;
    private final String description;
    private final Integer parentId;
    private final Map<String, String> displayNames;

    public CategoryVO(Integer id, String name, String description, Integer parentId, Map<String, String> displayNames) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.parentId = parentId;
        this.displayNames = displayNames;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getParentId() {
        return parentId;
    }

    /** The display name in the language, else in the fallback language, else the name. */
    public String getLocalizedDisplayName(String languageCode, String fallbackLanguageCode) {
        String displayName = displayNames.get(languageCode);
        if (displayName == null) {
            displayName = displayNames.get(fallbackLanguageCode);
        }
        return displayName != null ? displayName : name;
    }
}
