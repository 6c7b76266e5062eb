// Stand-in for InfoGlue (the host CMS, not served): an option of a component property editor
package org.infoglue.cms.applications.databeans;

public interface GenericOptionDefinition {
    String getLabel();

    String getValue();
}
