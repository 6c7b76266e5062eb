// Stand-in for InfoGlue (the host CMS, not served): an option of a component property editor, a plain value object
package org.infoglue.deliver.applications.databeans;

import org.infoglue.cms.applications.databeans.GenericOptionDefinition;

public class ComponentPropertyOption implements GenericOptionDefinition {
    private final String label;
    private final String value;

    public ComponentPropertyOption(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
