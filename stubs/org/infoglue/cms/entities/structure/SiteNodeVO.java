// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.structure;

public class SiteNodeVO {
    private final Integer id;
    private final String name;
    private final Integer parentSiteNodeId;
    private final Integer repositoryId;
    private final Integer metaInfoContentId;

    public SiteNodeVO(Integer id, String name, Integer parentSiteNodeId, Integer repositoryId, Integer metaInfoContentId) {
        this.id = id;
        this.name = name;
        this.parentSiteNodeId = parentSiteNodeId;
        this.repositoryId = repositoryId;
        this.metaInfoContentId = metaInfoContentId;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getParentSiteNodeId() {
        return parentSiteNodeId;
    }

    public Integer getRepositoryId() {
        return repositoryId;
    }

    public Integer getMetaInfoContentId() {
        return metaInfoContentId;
    }
    public Integer getSiteNodeId() {
        return id;
    }
}
