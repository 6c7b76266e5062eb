// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.publishing;

public class PublicationDetailVO {
    private final String entityClass;
    private final Integer entityId;

    public PublicationDetailVO(String entityClass, Integer entityId) {
        this.entityClass = entityClass;
        this.entityId = entityId;
    }

    public String getEntityClass() {
        return entityClass;
    }

    public Integer getEntityId() {
        return entityId;
    }
}
