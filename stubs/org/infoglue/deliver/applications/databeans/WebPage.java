// Stand-in for InfoGlue (the host CMS, not served): a page as templates see it, a plain value object
package org.infoglue.deliver.applications.databeans;

public class WebPage {
    private final Integer siteNodeId;
    private final String navigationTitle;
    private final String url;
    private final boolean isHidden;
    private final Integer metaInfoContentId;

    public WebPage(Integer siteNodeId, String navigationTitle, String url, boolean isHidden, Integer metaInfoContentId) {
        this.siteNodeId = siteNodeId;
        this.navigationTitle = navigationTitle;
        this.url = url;
        this.isHidden = isHidden;
        this.metaInfoContentId = metaInfoContentId;
    }

    public Integer getSiteNodeId() {
        return siteNodeId;
    }

    public String getNavigationTitle() {
        return navigationTitle;
    }

    public String getUrl() {
        return url;
    }

    public boolean getIsHidden() {
        return isHidden;
    }

    public Integer getMetaInfoContentId() {
        return metaInfoContentId;
    }
}
