// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.applications.databeans;

public class ReferenceBean {
    private final Object referencingCompletingObject;

    public ReferenceBean(Object referencingCompletingObject) {
        this.referencingCompletingObject = referencingCompletingObject;
    }

    public Object getReferencingCompletingObject() {
        return referencingCompletingObject;
    }
}
