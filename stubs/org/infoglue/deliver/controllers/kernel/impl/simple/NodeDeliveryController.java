// Stand-in for InfoGlue (the host CMS, not served): pages as the deliver engine reads them; a page's navigation title and other page attributes are
// attributes of the content versions of its meta info content
package org.infoglue.deliver.controllers.kernel.impl.simple;

import java.util.LinkedList;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentVersionController;
import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeController;
import org.infoglue.cms.entities.content.ContentVersionVO;
import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.cms.entities.structure.SiteNodeVO;
import org.infoglue.cms.exception.SystemException;
import org.infoglue.cms.security.InfoGluePrincipal;
import org.infoglue.deliver.applications.databeans.DeliveryContext;

public class NodeDeliveryController {
    public static NodeDeliveryController getNodeDeliveryController(Integer siteNodeId, Integer languageId, Integer contentId) {
        return new NodeDeliveryController();
    }

    /** The page attribute in the language (-1: the master language of the page's repository), or null. */
    public static String getPageAttribute(SiteNodeVO siteNode, Integer languageId, String attributeName) {
        if (languageId == null || languageId < 0) {
            languageId = LanguageDeliveryController.getLanguageDeliveryController()
                    .getMasterLanguageForRepository(null, siteNode.getRepositoryId()).getLanguageId();
        }
        ContentVersionVO version = ContentVersionController.getContentVersionController()
                .getLatestActiveContentVersionVO(siteNode.getMetaInfoContentId(), languageId);
        return version == null ? null : version.getAttributes().get(attributeName);
    }

    /** The navigation titles from below the repository's root page down to the page, each after a slash. */
    public String getPageNavigationPath(Database db, InfoGluePrincipal principal, Integer siteNodeId, Integer languageId,
            Integer contentId, DeliveryContext deliveryContext) throws SystemException, Exception {
        LinkedList<String> titles = new LinkedList<String>();
        SiteNodeVO siteNode = SiteNodeController.getController().getSiteNodeVOWithId(siteNodeId);
        while (siteNode.getParentSiteNodeId() != null) {
            titles.addFirst(getPageAttribute(siteNode, languageId, "NavigationTitle"));
            siteNode = SiteNodeController.getController().getSiteNodeVOWithId(siteNode.getParentSiteNodeId());
        }
        return titles.isEmpty() ? "/" : "/" + String.join("/", titles);
    }

    /** The page at the path of attribute values from below the repository's root page, or null. */
    public static Integer getSiteNodeIdFromPath(InfoGluePrincipal principal, RepositoryVO repositoryVO, String[] path,
            String attributeName, Integer languageId, DeliveryContext deliveryContext) throws SystemException {
        SiteNodeVO current = SiteNodeController.getController().getRootSiteNodeVO(repositoryVO.getId());
        for (String element : path) {
            if (current != null && !element.isEmpty()) {
                current = SiteNodeController.getController().getChildSiteNodeVOList(current.getId()).stream()
                        .filter(child -> element.equals(getPageAttribute(child, languageId, attributeName)))
                        .findFirst().orElse(null);
            }
        }
        return current == null ? null : current.getId();
    }
}
