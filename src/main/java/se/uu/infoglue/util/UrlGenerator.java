/*
 * Collects absolute live URLs for the pages affected by a publication or by a single site node.
 * Publication details are dispatched by entity class: site nodes and site node versions resolve to
 * a site node, and contents and content versions resolve through the registry to the site nodes
 * that reference them. For each site node, one URL per language of its repository is built by
 * joining the repository's live base URL and path with the page navigation path from
 * composePageUrl. Results go into a HashSet, so a page reached twice is kept once; liveBaseUrl and
 * livePath are instance fields rewritten on every language pass.
 */
package se.uu.infoglue.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.exolab.castor.jdo.Database;
import org.exolab.castor.jdo.PersistenceException;
import org.infoglue.cms.applications.databeans.ReferenceBean;
import org.infoglue.cms.controllers.kernel.impl.simple.BaseController;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentController;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentTypeDefinitionController;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentVersionController;
import org.infoglue.cms.controllers.kernel.impl.simple.LanguageController;
import org.infoglue.cms.controllers.kernel.impl.simple.PublicationController;
import org.infoglue.cms.controllers.kernel.impl.simple.RegistryController;
import org.infoglue.cms.controllers.kernel.impl.simple.RepositoryController;
import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeController;
import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeVersionController;
import org.infoglue.cms.entities.content.Content;
import org.infoglue.cms.entities.content.ContentVO;
import org.infoglue.cms.entities.content.ContentVersion;
import org.infoglue.cms.entities.content.ContentVersionVO;
import org.infoglue.cms.entities.kernel.BaseEntityVO;
import org.infoglue.cms.entities.management.ContentTypeDefinitionVO;
import org.infoglue.cms.entities.management.LanguageVO;
import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.cms.entities.publishing.PublicationDetailVO;
import org.infoglue.cms.entities.structure.SiteNode;
import org.infoglue.cms.entities.structure.SiteNodeVO;
import org.infoglue.cms.entities.structure.SiteNodeVersion;
import org.infoglue.cms.entities.structure.SiteNodeVersionVO;
import org.infoglue.cms.exception.ConstraintException;
import org.infoglue.cms.exception.SystemException;
import org.infoglue.cms.security.InfoGluePrincipal;
import org.infoglue.deliver.applications.databeans.DeliveryContext;
import org.infoglue.deliver.controllers.kernel.impl.simple.NodeDeliveryController;

public class UrlGenerator extends BaseController {

	private final static Logger LOGGER = Logger.getLogger(UrlGenerator.class.getName());
	/**
	 * Row limit passed to the registry lookup of objects that reference a content.
	 */
	private final static Integer MAX_ROWS = 100;

	/**
	 * Working state for urlListForSiteNode: reset from the repository on each language pass, then
	 * possibly extended with the repository path and a slash, so after a call it holds whatever
	 * the last language produced.
	 */
	private String liveBaseUrl = "";
	private String livePath = "";


	/**
	 * Each detail is handled on its own by process, which logs and swallows its own failures, so
	 * one bad detail does not stop the rest.
	 */
	public Set<String> getPublicationUrls(InfoGluePrincipal infoGluePrincipal, Integer publicationId, boolean allowCreatorAccess, Database db) throws ConstraintException, SystemException, PersistenceException {
		Set<String> urlsToIndex = new HashSet<>();
		List<PublicationDetailVO> publicationDetailVOList = getPublicationDetailVOList(publicationId);
		publicationDetailVOList.forEach(p -> process(p,urlsToIndex,db,infoGluePrincipal));
		LOGGER.info("urlsToIndex:" + urlsToIndex.size());
		return urlsToIndex;
	}

	/**
	 * Unlike the publication path, a failure while resolving the node, its repository or its
	 * languages propagates to the caller instead of being logged.
	 */
	public Set<String> getSiteNodeUrls(InfoGluePrincipal infoGluePrincipal, Integer siteNodeId, boolean allowCreatorAccess, Database db) throws Exception {
		Set<String> urlsToIndex = new HashSet<>();
		urlListForSiteNode(siteNodeId,db,urlsToIndex,infoGluePrincipal);
		LOGGER.info("urlsToIndex:" + urlsToIndex.size());
		return urlsToIndex;
	}


	/**
	 * Entity class names are compared case-insensitively with the fully qualified names of the
	 * entity classes; version entities are loaded first to find their owning site node or content,
	 * and any other class adds nothing. Exceptions are caught here so the forEach in
	 * getPublicationUrls keeps going.
	 */
	private void process(PublicationDetailVO publicationDetailVO, Set<String> urlsToIndex, Database db, InfoGluePrincipal infoGluePrincipal) {
		try {
			if (publicationDetailVO.getEntityClass().equalsIgnoreCase(SiteNode.class.getName())) {
				urlListForSiteNode(publicationDetailVO.getEntityId(),db,urlsToIndex,infoGluePrincipal);
			} else if(publicationDetailVO.getEntityClass().equalsIgnoreCase(SiteNodeVersion.class.getName())) {
				SiteNodeVersionVO siteNodeVersionVO = SiteNodeVersionController.getController().getSiteNodeVersionVOWithId(new Integer(publicationDetailVO.getEntityId().intValue()), db);
				urlListForSiteNode(siteNodeVersionVO.getSiteNodeId(),db,urlsToIndex,infoGluePrincipal);
			}
			else if (publicationDetailVO.getEntityClass().equalsIgnoreCase(Content.class.getName())) {
				urlListForContent(publicationDetailVO.getEntityId(), urlsToIndex, db, infoGluePrincipal);
			}  else if(publicationDetailVO.getEntityClass().equalsIgnoreCase(ContentVersion.class.getName())) {
				ContentVersionVO contentVersionVO = ContentVersionController.getContentVersionController().getContentVersionVOWithId(new Integer(publicationDetailVO.getEntityId().intValue()), db);
				urlListForContent(contentVersionVO.getContentId(),urlsToIndex,db,infoGluePrincipal);
			}
		} catch (Exception e) {
			LOGGER.error("Failed to process publicationDetailVO: " + e.getMessage(), e);
		}
	}

	private void urlListForSiteNode(Integer entityId, Database db, Set<String> urlsToIndex, InfoGluePrincipal infoGluePrincipal) throws Exception {
		LOGGER.info("The doucment is of type content with assumed id:" + entityId);
		SiteNodeVO siteNodeVO = SiteNodeController.getController().getSiteNodeVOWithId(entityId);
		RepositoryVO repositoryVO = RepositoryController.getController().getRepositoryVOWithId(siteNodeVO.getRepositoryId());
		List<LanguageVO> siteLanguages = LanguageController.getController().getLanguageVOList(repositoryVO.getId(),db);
		// One URL per language in the repository's language list, all built from the same site
		// node.
		for(LanguageVO languageVO : siteLanguages) {
			liveBaseUrl = repositoryVO.getLiveBaseUrl();
			// An empty path adds nothing; a non-empty one is appended as is.
			if(!repositoryVO.getPath().equalsIgnoreCase("")) {
				liveBaseUrl += repositoryVO.getPath();
			}
			livePath = composePageUrl(db, infoGluePrincipal, entityId, languageVO.getLanguageId(), null);
			if (livePath != null) {
				// A separator is added only when neither side has one, so base B/p and livePath
				// a/b give B/p/a/b; when both sides have one the double slash stays in the URL.
				if(!liveBaseUrl.endsWith("/") && !livePath.startsWith("/")) {
					liveBaseUrl += "/";
				}
				urlsToIndex.add(liveBaseUrl + livePath);
			} else {
				// A null path means composePageUrl caught an exception, so that language gets no
				// URL; an empty path is still added, giving the bare base URL.
				LOGGER.error("livePath was null for entityId: " + entityId + " and languageId: " + languageVO.getLanguageId() + " and infoGluePrincipal: " + infoGluePrincipal.getName());
			}
		}
	}

	/**
	 * Finds the site nodes referencing the content and generates their URLs; contents whose type
	 * is HTMLTemplate yield none, since the type-name check then fails for every reference.
	 */
	private void urlListForContent(Integer entityId, Set<String> urlsToIndex, Database db, InfoGluePrincipal infoGluePrincipal) throws Exception {
		LOGGER.info("The doucment is of type content with assumed id:" + entityId);
		ContentVO contentVO = ContentController.getContentController().getContentVOWithId(entityId, db);
		ContentTypeDefinitionVO contentTypeDefinitionVO = ContentTypeDefinitionController.getController().getContentTypeDefinitionVOWithId(contentVO.getContentTypeDefinitionId());
		List<ReferenceBean> referencingObjectsForContent = RegistryController.getController().getReferencingObjectsForContent(contentVO.getId(),MAX_ROWS,false,false);
		for(ReferenceBean referenceBean : referencingObjectsForContent) {
			// References whose completing object's class name contains SiteNode are cast to
			// SiteNodeVO; other referencing objects are skipped.
			if(		referenceBean.getReferencingCompletingObject().getClass().getName().indexOf("SiteNode") > -1 &&
					!contentTypeDefinitionVO.getName().equalsIgnoreCase("HTMLTemplate")		) {
				Integer siteNodeId = ((SiteNodeVO) referenceBean.getReferencingCompletingObject()).getId();
				urlListForSiteNode(siteNodeId, db, urlsToIndex, infoGluePrincipal);
			}
		}
	}

	/**
	 * Returns an empty string when siteNodeId is null or -1, null when the navigation lookup
	 * throws, and otherwise the navigation path with doubled slashes collapsed.
	 */
	public String composePageUrl(Database db, InfoGluePrincipal infoGluePrincipal, Integer siteNodeId, Integer languageId, Integer contentId) throws SystemException {
		LOGGER.info("Creating a url for siteNodeId:" + siteNodeId);
		if (siteNodeId != null && siteNodeId.intValue() != -1) {
			// A missing or zero contentId is normalised to -1 before it reaches the delivery
			// controller.
			if (contentId == null || contentId.intValue() == 0) {
				contentId = -1;
			}
			StringBuffer sb = new StringBuffer();

			try {
				DeliveryContext deliveryContext = DeliveryContext.getDeliveryContext();
				// The navigation path comes from the node delivery controller obtained for this
				// node, language and content.
				String navigationPath = NodeDeliveryController.getNodeDeliveryController(siteNodeId, languageId, contentId).getPageNavigationPath(db, infoGluePrincipal, siteNodeId, languageId, contentId, deliveryContext);
				if (navigationPath != null) {
					if (navigationPath.startsWith("/") && sb.toString().endsWith("/"))
						sb.append(navigationPath.substring(1));
					else
						sb.append(navigationPath);
				}else {
					LOGGER.warn("navigationPath was null");
				}
			} catch (Exception e) {
				LOGGER.error("Error generating url", e);
				return null;
			}
			// replaceAll works left to right without overlap: a//b becomes a/b, but a///b becomes
			// a//b.
			return sb.toString().replaceAll("//", "/");
		}

		return "";
	}




	public List<PublicationDetailVO> getPublicationDetailVOList(Integer publicationId) throws SystemException {
		return PublicationController.getController().getPublicationDetailVOList(publicationId);
	}

	/**
	 * Required by BaseController; this class has no value object of its own, so it returns null.
	 */
	@Override
	public BaseEntityVO getNewVO() {
		return null;
	}
}
