/*
 * Pushes CMS content to a search index when a publication is written, repository properties are
 * updated or a site node is moved. The entry points without a database open their own transaction,
 * but only for those three interception point names, and then hand off to the variant that takes a
 * database. That variant picks a Push2Index call by point name and by the matching id in
 * extradata. Indexing failures are caught and logged inside the dispatch, so they neither roll
 * back the transaction nor reach the caller. The reply from the index is only logged.
 */
package se.uu.infoglue.interceptors;

import java.util.Map;

import org.apache.log4j.Logger;
import org.exolab.castor.jdo.Database;
import org.infoglue.cms.controllers.kernel.impl.simple.BaseController;
import org.infoglue.cms.controllers.kernel.impl.simple.CastorDatabaseService;
import org.infoglue.cms.entities.kernel.BaseEntityVO;
import org.infoglue.cms.entities.management.InterceptionPointVO;
import org.infoglue.cms.entities.management.InterceptorVO;
import org.infoglue.cms.exception.ConstraintException;
import org.infoglue.cms.exception.SystemException;
import org.infoglue.cms.security.InfoGluePrincipal;
import org.infoglue.cms.security.interceptors.InfoGlueInterceptor;
import org.infoglue.cms.util.AccessConstraintExceptionBuffer;

import se.uu.infoglue.servlet.Push2Index;
import se.uu.its.search.client.IndexReply;

public class Push2IndexInterceptor extends BaseController implements
		InfoGlueInterceptor {

	private final static Logger LOGGER = Logger
			.getLogger(Push2IndexInterceptor.class.getName());

	/**
	 * One Push2Index helper per interceptor instance, reused for every intercepted event.
	 */
	private Push2Index p2i = new Push2Index();

	public void intercept(InfoGluePrincipal infoGluePrincipal,
			InterceptionPointVO interceptionPointVO, Map extradata)
			throws Exception {
		// Delegates with creator access allowed.
		intercept(infoGluePrincipal, interceptionPointVO, extradata, true);
	}

	public void intercept(InfoGluePrincipal infoGluePrincipal,
			InterceptionPointVO interceptionPointVO, Map extradata,
			boolean allowCreatorAccess) throws Exception {

		System.out.println("interceptionPointVO: "
				+ interceptionPointVO.getName());
		// Names are matched ignoring case; any other interception point returns without opening a
		// database.
		if (interceptionPointVO.getName().equalsIgnoreCase(
				"Publication.Written")
				|| interceptionPointVO.getName().equalsIgnoreCase(
						"Repository.UpdateProperties")
				|| interceptionPointVO.getName().equalsIgnoreCase(
						"SiteNodeVersion.MoveSiteNode")) {
			// A fresh database is taken here, and its transaction is begun, committed or rolled
			// back in this method, so the inner variant runs inside it.
			Database db = CastorDatabaseService.getDatabase();

			try {
				beginTransaction(db);
				intercept(infoGluePrincipal, interceptionPointVO, extradata,
						allowCreatorAccess, db);
				commitTransaction(db);
			} catch (Exception e) {
				LOGGER.error(
						"An error occurred so we should not complete the transaction:"
								+ e, e);
				rollbackTransaction(db);
			}

		}
	}

	/**
	 * Variant for callers that already hold a database; it neither begins nor commits a
	 * transaction and delegates with creator access allowed.
	 */
	public void intercept(InfoGluePrincipal infoGluePrincipal,
			InterceptionPointVO interceptionPointVO, Map extradata, Database db)
			throws Exception {
		System.out
				.println("Inside 1!: "
						+ interceptionPointVO
								.getName());
		intercept(infoGluePrincipal, interceptionPointVO, extradata, true, db);

	}

	public void intercept(InfoGluePrincipal infoGluePrincipal,
			InterceptionPointVO interceptionPointVO, Map extradata,
			boolean allowCreatorAccess, Database db) throws ConstraintException,
			SystemException {
		LOGGER.info("interceptionPointVO:" + interceptionPointVO.getName());

		System.out.println("Inside 2!: " + interceptionPointVO.getName());
		AccessConstraintExceptionBuffer ceb = new AccessConstraintExceptionBuffer();
		IndexReply indexReply = null;

		// This value is read for every point name, so a publicationId that is not an Integer fails
		// here with a ClassCastException even for the other events.
		Integer publicationId = (Integer) extradata.get("publicationId");

		// A written publication with no publicationId is skipped and ends with the null-reply
		// warning below.
		if (interceptionPointVO.getName().equalsIgnoreCase(
				"Publication.Written")
				&& publicationId != null) {
			// Failures are logged and not rethrown, so a transaction opened by the outer variant
			// still commits.
			try {
				indexReply = p2i.createIndexDocFromPublicationId(infoGluePrincipal, publicationId, db);
			} catch (Exception e) {
				LOGGER.error(
						"Failed to commit the publication to the index:"
								+ (indexReply != null ? indexReply.getMessage() : null), e);
			}
		} else if (interceptionPointVO.getName().equalsIgnoreCase(
				"Repository.UpdateProperties")) {
			// The id casts here and for siteNodeId sit outside the try blocks, so a wrong type
			// propagates to the caller.
			Integer repositoryId = (Integer) extradata.get("repositoryId");
			System.out.println("repositoryId: " + repositoryId);
			try {
				if (repositoryId != null){
					indexReply = p2i.createIndexDocsFromRepositoryId(infoGluePrincipal, repositoryId, db);
				} else {
					LOGGER.info("repositoryId was null");
				}
			} catch (Exception e) {
				LOGGER.error(
						"Failed to commit the repository to the index:"
								+ (indexReply != null ? indexReply.getMessage() : null), e);
			}
		} else if (interceptionPointVO.getName().equalsIgnoreCase(
				"SiteNodeVersion.MoveSiteNode")) {
			Integer siteNodeId = (Integer) extradata.get("siteNodeId");
			try {
				if (siteNodeId != null){
					indexReply = p2i.indexDocumentFromSiteNodeId(infoGluePrincipal, siteNodeId, db);
				} else {
					LOGGER.info("siteNodeId was null");
				}
			} catch (Exception e) {
				LOGGER.error(
						"Failed to commit the siteNode to the index:"
								+ (indexReply != null ? indexReply.getMessage() : null), e);
			}
		}


		/**
		 * Log on reply
		 */
		LOGGER.info("Reply from index was:" + indexReply);

		// A null reply covers an unmatched point name, a missing id, a failed call, or a null
		// return from Push2Index.
		if (indexReply == null) {
			LOGGER.warn("Index was null");
		}
		ceb.throwIfNotEmpty();
	}

	@Override
	public BaseEntityVO getNewVO() {
		return null;
	}

	@Override
	public void setInterceptorVO(InterceptorVO interceptorVO) {

	}
}
