// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.management;

public class ContentTypeDefinitionVO {
    private final Integer id;
    private final String name;
    private final String schemaValue;

    public ContentTypeDefinitionVO(Integer id, String name, String schemaValue) {
        this.id = id;
        this.name = name;
        this.schemaValue = schemaValue;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSchemaValue() {
        return schemaValue;
    }
}
