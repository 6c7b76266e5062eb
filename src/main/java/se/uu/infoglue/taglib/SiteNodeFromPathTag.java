/*
 * Resolves a slash-separated navigation path within a named repository to a site node and
 * publishes that node as the tag result. doEndTag checks that both path and repository are set and
 * picks the attribute used to match path segments. It then delegates to getSiteNode, which splits
 * the path, looks up the repository by name and asks NodeDeliveryController for the matching site
 * node id. A path that does not resolve raises a JspException instead of producing null.
 */
package se.uu.infoglue.taglib;

import javax.servlet.jsp.JspException;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.controllers.kernel.impl.simple.RepositoryController;
import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeController;
import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.cms.entities.structure.SiteNodeVO;
import org.infoglue.cms.util.CmsPropertyHandler;
import org.infoglue.deliver.controllers.kernel.impl.simple.NodeDeliveryController;
import org.infoglue.deliver.taglib.TemplateControllerTag;

/**
 * Fetch a SiteNodeVO from a path.
 *
 */
public class SiteNodeFromPathTag extends TemplateControllerTag {
	private static final long serialVersionUID = 1L;
	private static final String TAG_NAME = "pathToId";
	private String path;
	private String repository;

	public SiteNodeFromPathTag() {
		super();
	}

	@Override
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		// Path segments are matched on the configured nice-URI attribute, with "NavigationTitle"
		// as the fallback when none is configured.
		String attributeName = CmsPropertyHandler.getNiceURIAttributeName();

		if (attributeName == null || attributeName.equals(""))
			attributeName = "NavigationTitle";

		if (path == null)
			throw new JspException("Path must not be null.");
		if (repository == null)
			throw new JspException("Repository must not be null.");
		String pathError = "Could not get site node from path '" + path + "' for repository '" + repository + "': ";
		String serverName = pageContext.getRequest().getServerName();
		String serverPort = new Integer(pageContext.getRequest().getServerPort())
				.toString();
		SiteNodeVO siteNode = null;
		// JspExceptions pass through unchanged, while any other failure is wrapped with the path
		// and repository in its message.
		try {
			siteNode = getSiteNode(repository, path, attributeName);
		} catch (JspException e) {
			throw e;
		} catch (Exception e) {
			throw new JspException(pathError + e.getClass().getName() + " ("
					+ e.getMessage() + ")", e);
		} finally {
			// This runs on success and on failure alike, but it clears only path, so repository
			// keeps its last value.
			resetParameters();
		}
		if (siteNode != null) {
			produceResult(siteNode);
		} else {
			throw new JspException(pathError + "Path not found");
		}

		return EVAL_PAGE;
	}

	private void resetParameters() {
		this.path = null;
	}

	public void setPath(String path) throws JspException {
		this.path = evaluateString(TAG_NAME, "path", path);
	}

	public void setRepository(String repository) throws JspException {
		this.repository = evaluateString(TAG_NAME, "repository", repository);
	}

		
	private SiteNodeVO getSiteNode( String repositoryName, String uriPath, String attributeName ) throws Exception
	{
		// String.split keeps a leading empty segment, so "/a/b" becomes ["", "a", "b"] while "a/b"
		// becomes ["a", "b"].
		String[] pathArray = uriPath.split("/");
		
		Database db = getController().getDatabase();
		
		SiteNodeVO siteNode = null;
		
		Integer siteNodeId = null;
		RepositoryVO repo = RepositoryController.getController().getRepositoryVOWithName(repositoryName);

        siteNodeId = NodeDeliveryController.getSiteNodeIdFromPath(getController().getPrincipal(), repo, pathArray, attributeName, -1, getController().getDeliveryContext());
        
        // A null id means nothing matched, so null is returned and doEndTag turns it into the
        // "Path not found" error.
        if(siteNodeId != null)
        	siteNode = SiteNodeController.getSiteNodeVOWithId(siteNodeId, db);

		return siteNode;
	}
	
    private void log( String msg )
    {
        System.out.println( msg );
    }
}
