// Stand-in for InfoGlue (the host CMS, not served): the template logic of one page render, made by the host for
// the requested page, language, principal and current component, answering from the controllers' data
package org.infoglue.deliver.controllers.kernel.impl.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.controllers.kernel.impl.simple.CastorDatabaseService;
import org.infoglue.cms.controllers.kernel.impl.simple.CategoryController;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentVersionController;
import org.infoglue.cms.controllers.kernel.impl.simple.LanguageController;
import org.infoglue.cms.controllers.kernel.impl.simple.RepositoryController;
import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeController;
import org.infoglue.cms.entities.content.ContentVersionVO;
import org.infoglue.cms.entities.management.CategoryVO;
import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.cms.entities.structure.SiteNodeVO;
import org.infoglue.cms.security.InfoGluePrincipal;
import org.infoglue.deliver.applications.actions.InfoGlueComponent;
import org.infoglue.deliver.applications.databeans.DeliveryContext;
import org.infoglue.deliver.applications.databeans.WebPage;

public class TemplateController {
    private final HttpServletRequest request;
    private final Integer siteNodeId;
    private final Integer languageId;
    private final InfoGluePrincipal principal;
    private final ComponentLogic componentLogic;
    private final DeliveryContext deliveryContext = DeliveryContext.getDeliveryContext();
    private final Database database = CastorDatabaseService.getDatabase();

    public TemplateController(HttpServletRequest request, Integer siteNodeId, Integer languageId,
            InfoGluePrincipal principal, InfoGlueComponent component) {
        this.request = request;
        this.siteNodeId = siteNodeId;
        this.languageId = languageId;
        this.principal = principal;
        this.componentLogic = new ComponentLogic(component);
    }

    public Integer getSiteNodeId() {
        return siteNodeId;
    }

    public Integer getLanguageId() {
        return languageId;
    }

    public InfoGluePrincipal getPrincipal() {
        return principal;
    }

    public ComponentLogic getComponentLogic() {
        return componentLogic;
    }

    public DeliveryContext getDeliveryContext() {
        return deliveryContext;
    }

    public Database getDatabase() {
        return database;
    }

    public SiteNodeVO getSiteNode() {
        return getSiteNode(siteNodeId);
    }

    public Integer getRepositoryId() {
        return getSiteNode().getRepositoryId();
    }

    public String getLanguageCode(Integer languageId) {
        return LanguageController.getController().getLanguageVOWithId(languageId).getLanguageCode();
    }

    public Locale getLocale() {
        return new Locale(getLanguageCode(languageId));
    }

    /** Decorated pages are rendered by InfoGlue's ViewPage!renderDecoratedPage action. */
    public boolean getIsDecorated() {
        return request.getRequestURI().contains("renderDecoratedPage");
    }

    public String getCurrentPageUrl() {
        return request.getRequestURL().toString();
    }

    public RepositoryVO getRepositoryWithName(String repositoryName) {
        try {
            return RepositoryController.getController().getRepositoryVOWithName(repositoryName);
        } catch (Exception e) {
            return null;
        }
    }

    /** The attribute of the content in the page's language, else in the master language; the version read is recorded. */
    public String getContentAttribute(Integer contentId, String attributeName, boolean disableEditOnSight) {
        // This stub ignores disableEditOnSight, so it never adds edit-on-sight markup, unlike
        // InfoGlue, which decorates the attribute when a decorated page is rendered and the flag
        // is false.
        ContentVersionVO version = getContentVersion(contentId, languageId);
        if (version == null) {
            return null;
        }
        deliveryContext.getUsedContentVersions().add("contentVersion_" + version.getId());
        return version.getAttributes().get(attributeName);
    }

    public List<CategoryVO> getAssignedCategories(Integer contentId, String categoryKey, Integer languageId,
            boolean useLanguageFallback) {
        List<CategoryVO> categories = new ArrayList<CategoryVO>();
        ContentVersionVO version = useLanguageFallback ? getContentVersion(contentId, languageId)
                : ContentVersionController.getContentVersionController().getLatestActiveContentVersionVO(contentId, languageId);
        if (version != null) {
            for (Integer categoryId : version.getCategories().getOrDefault(categoryKey, new ArrayList<Integer>())) {
                try {
                    categories.add(CategoryController.getController().findById(categoryId));
                } catch (Exception e) {
                    // a category assigned but since removed is left out
                }
            }
        }
        return categories;
    }

    /** The text with each $templateLogic.getPageUrl(siteNodeId, ...) replaced by that page's url. */
    public String getParsedText(String text) {
        // This stub replaces only getPageUrl calls, each with a link to this request's URI for
        // that page in the current language. InfoGlue's getParsedText instead renders the whole
        // text as a Velocity template with the template logic in scope.
        return text.replaceAll("\\$templateLogic\\.getPageUrl\\((\\d+)[^)]*\\)",
                request.getRequestURI() + "?siteNodeId=$1&languageId=" + languageId);
    }

    public WebPage getPage(Integer siteNodeId, Integer languageId, Integer contentId, boolean escapeHTML,
            boolean checkForCurrentSelection) {
        SiteNodeVO siteNode = getSiteNode(siteNodeId);
        if (siteNode == null) {
            return null;
        }
        Integer pageLanguageId = languageId == null || languageId < 0 ? this.languageId : languageId;
        return new WebPage(siteNodeId, NodeDeliveryController.getPageAttribute(siteNode, pageLanguageId, "NavigationTitle"),
                request.getRequestURI() + "?siteNodeId=" + siteNodeId + "&languageId=" + pageLanguageId,
                "true".equals(NodeDeliveryController.getPageAttribute(siteNode, pageLanguageId, "HideInNavigation")),
                siteNode.getMetaInfoContentId());
    }

    public List<WebPage> getChildPages(Integer siteNodeId) {
        List<WebPage> pages = new ArrayList<WebPage>();
        for (SiteNodeVO child : SiteNodeController.getController().getChildSiteNodeVOList(siteNodeId)) {
            pages.add(getPage(child.getId(), languageId, -1, true, true));
        }
        return pages;
    }

    /** Whether the page is the current page or one of its ancestors. */
    public boolean getIsParentToCurrent(Integer siteNodeId) {
        for (SiteNodeVO page = getSiteNode(); page != null; page = page.getParentSiteNodeId() == null ? null
                : getSiteNode(page.getParentSiteNodeId())) {
            if (page.getId().equals(siteNodeId)) {
                return true;
            }
        }
        return false;
    }

    private ContentVersionVO getContentVersion(Integer contentId, Integer languageId) {
        ContentVersionController versions = ContentVersionController.getContentVersionController();
        ContentVersionVO version = versions.getLatestActiveContentVersionVO(contentId, languageId);
        if (version == null) {
            version = versions.getLatestActiveContentVersionVO(contentId, LanguageDeliveryController
                    .getLanguageDeliveryController().getMasterLanguageForRepository(database, getRepositoryId()).getLanguageId());
        }
        return version;
    }

    private SiteNodeVO getSiteNode(Integer siteNodeId) {
        try {
            return SiteNodeController.getController().getSiteNodeVOWithId(siteNodeId);
        } catch (Exception e) {
            return null;
        }
    }
}
