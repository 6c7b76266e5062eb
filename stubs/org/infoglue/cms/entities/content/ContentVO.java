// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.content;

public class ContentVO {
    private final Integer id;
    private final String name;
    private final Integer parentContentId;
    private final Integer repositoryId;
    private final Integer contentTypeDefinitionId;

    public ContentVO(Integer id, String name, Integer parentContentId, Integer repositoryId, Integer contentTypeDefinitionId) {
        this.id = id;
        this.name = name;
        this.parentContentId = parentContentId;
        this.repositoryId = repositoryId;
        this.contentTypeDefinitionId = contentTypeDefinitionId;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getParentContentId() {
        return parentContentId;
    }

    public Integer getRepositoryId() {
        return repositoryId;
    }

    public Integer getContentTypeDefinitionId() {
        return contentTypeDefinitionId;
    }
}
