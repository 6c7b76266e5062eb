// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.structure;

/** The persistent site node entity. */
public class SiteNode {
    private final SiteNodeVO valueObject;

    public SiteNode(SiteNodeVO valueObject) {
        this.valueObject = valueObject;
    }

    public Integer getSiteNodeId() {
        return valueObject.getId();
    }
}
