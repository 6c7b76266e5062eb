// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.management;

public class RepositoryVO {
    private final Integer id;
    private final String name;
    private final String dnsName;
    private final String liveBaseUrl;
    private final String path;

    public RepositoryVO(Integer id, String name, String dnsName, String liveBaseUrl, String path) {
        this.id = id;
        this.name = name;
        this.dnsName = dnsName;
        this.liveBaseUrl = liveBaseUrl;
        this.path = path;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDnsName() {
        return dnsName;
    }

    public String getLiveBaseUrl() {
        return liveBaseUrl;
    }

    public String getPath() {
        return path;
    }
}
