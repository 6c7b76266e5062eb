// Stand-in for InfoGlue (the host CMS, not served): a slot of a component, a plain value object
package org.infoglue.deliver.applications.databeans;

public class Slot {
    private final String id;
    private final boolean inherit;

    public Slot(String id, boolean inherit) {
        this.id = id;
        this.inherit = inherit;
    }

    public String getId() {
        return id;
    }

    public boolean isInherit() {
        return inherit;
    }
}
