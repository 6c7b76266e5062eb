// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.management;

import java.util.Map;

/** A parameter of a content type attribute (title, values, ...) and its values by name. */
public class ContentTypeAttributeParameter {
    private final Map<String, ContentTypeAttributeParameterValue> values;

    public ContentTypeAttributeParameter(Map<String, ContentTypeAttributeParameterValue> values) {
        this.values = values;
    }

    /** The parameter's first value, the one that single valued parameters such as title have. */
    public ContentTypeAttributeParameterValue getContentTypeAttributeParameterValue() {
        return values.isEmpty() ? null : values.values().iterator().next();
    }

    public ContentTypeAttributeParameterValue getContentTypeAttributeParameterValue(String id) {
        return values.get(id);
    }
}
