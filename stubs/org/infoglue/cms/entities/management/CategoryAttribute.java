// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.management;

public class CategoryAttribute {
    private final String value;
    private final Integer categoryId;

    public CategoryAttribute(String value, Integer categoryId) {
        this.value = value;
        this.categoryId = categoryId;
    }

    public String getValue() {
        return value;
    }

    public Integer getCategoryId() {
        return categoryId;
    }
}
