// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.structure;

public class SiteNodeVersionVO {
    private final Integer id;
    private final Integer siteNodeId;
    private final String versionModifier;

    public SiteNodeVersionVO(Integer id, Integer siteNodeId, String versionModifier) {
        this.id = id;
        this.siteNodeId = siteNodeId;
        this.versionModifier = versionModifier;
    }

    public Integer getId() {
        return id;
    }

    public Integer getSiteNodeId() {
        return siteNodeId;
    }

    public String getVersionModifier() {
        return versionModifier;
    }
}
