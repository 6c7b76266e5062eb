/*
 * Resolves the root site node of whichever repository a given site node belongs to, for use as a
 * JSP tag result. The tag body is always included, and the lookup happens in doEndTag. The node is
 * loaded by id, its repository id is read, and that repository's root node is handed to
 * produceResult.
 */
package se.uu.infoglue.taglib.repository;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeController;
import org.infoglue.cms.entities.structure.SiteNodeVO;
import org.infoglue.cms.exception.ConstraintException;
import org.infoglue.cms.exception.SystemException;
import org.infoglue.deliver.taglib.TemplateControllerTag;

public class RepositoryRootTag extends TemplateControllerTag {
  private static final long serialVersionUID = 1L;

  private static final String TAG_NAME = "RepositoryRootTag";

  private Integer siteNodeId;
  private Integer repositoryId;

  /**
   * (non-Javadoc)
   * @see javax.servlet.jsp.tagext.Tag#doStartTag()
   */
  public int doStartTag() throws JspException {
    return EVAL_BODY_INCLUDE;
  }

  /**
   * (non-Javadoc)
   * @see javax.servlet.jsp.tagext.Tag#doEndTag()
   */
  public int doEndTag() throws JspException {

    try {
      // An unset siteNodeId reaches the lookup as null. Any failure from the lookup or from
      // produceResult is rethrown as a JspTagException that carries only the original message.
      produceResult(getSiteNode(siteNodeId));
    } catch (Exception e) {
      throw new JspTagException(e.getMessage());
    }

    // Clearing the id keeps a reused tag instance from carrying this node into its next use.
    siteNodeId = null;
    
    return EVAL_PAGE;
  }
  
  /**
   * Fetch the root site node of the repository this node belongs to
   * @param nodeId
   * @return
   * @throws SystemException
   * @throws JspTagException
   * @throws ConstraintException
   */
  private SiteNodeVO getSiteNode(Integer nodeId) throws SystemException, JspTagException, ConstraintException {
    SiteNodeVO siteNode = SiteNodeController.getController().getSiteNodeVOWithId(nodeId);
    
    repositoryId = siteNode.getRepositoryId();
 
    // Every node in the same repository, the root included, yields the same root node here.
    return SiteNodeController.getController().getRootSiteNodeVO(repositoryId);
  }

  /**
   * Sets the siteNodeId attribute.
   */
  public void setSiteNodeId(String siteNodeId) throws JspException {
    // The attribute text is evaluated, and may be an expression, into an Integer. TAG_NAME and the
    // attribute name identify the source if evaluation fails.
    this.siteNodeId = evaluateInteger(TAG_NAME, "siteNodeId", siteNodeId);
  }
}
