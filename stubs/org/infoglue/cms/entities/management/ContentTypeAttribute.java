// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.management;

import java.util.Map;

public class ContentTypeAttribute {
    private final String name;
    private final String inputType;
    private final Map<String, ContentTypeAttributeParameter> parameters;

    public ContentTypeAttribute(String name, String inputType, Map<String, ContentTypeAttributeParameter> parameters) {
        this.name = name;
        this.inputType = inputType;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public String getInputType() {
        return inputType;
    }

    public ContentTypeAttributeParameter getContentTypeAttribute(String parameterName) {
        return parameters.get(parameterName);
    }
}
