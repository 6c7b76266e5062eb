/*
 * JSP tag that finds the site nodes bound to a component property of a given site node and
 * publishes them as a list of WebPage objects. The setters evaluate their attribute expressions
 * against the page context. doEndTag checks that both values are present, builds the list through
 * the controller's component logic, passes it to produceResult and then clears the parameters, so
 * a reused tag instance starts with no values.
 */
package se.uu.infoglue.taglib;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.infoglue.cms.entities.structure.SiteNodeVO;
import org.infoglue.deliver.applications.databeans.WebPage;
import org.infoglue.deliver.controllers.kernel.impl.simple.ComponentLogic;
import org.infoglue.deliver.taglib.TemplateControllerTag;

import se.uu.infoglue.taglib.util.TaglibUtil;

public class BoundPagesTag extends TemplateControllerTag {

	private static final long serialVersionUID = 1L;
	
	private Integer siteNodeId;
	private String propertyName;

	public BoundPagesTag() {
		resetParameters();
	}
	
	@Override
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}
	
	@Override
	public int doEndTag() throws JspException {
		// Both attributes are required, and a missing one aborts the tag before any lookup.
		if (siteNodeId == null) {
			throw new JspException("The parameter siteNodeId must be specified.");
		}
		
		if (propertyName == null) {
			throw new JspException("The parameter propertyName must be specified.");
		}
		
		produceResult(getPages(siteNodeId, propertyName));
		
		resetParameters();
		return EVAL_PAGE;
	}
	
	List<WebPage> getPages(int nodeId, String property) throws JspTagException {
		ComponentLogic logic = getController().getComponentLogic();
		List<SiteNodeVO> siteNodes = logic.getBoundSiteNodes(nodeId, property, false);
		return convertSiteNodesToWebPages(siteNodes);
	}
	
	private List<WebPage> convertSiteNodesToWebPages(List<SiteNodeVO> siteNodes) throws JspTagException {
		List<WebPage> pages = new ArrayList<WebPage>();
		
		for (SiteNodeVO siteNode : siteNodes) {
			// Each bound node becomes a page built with -1 for both numeric arguments and true for
			// both flags. The list keeps the order of the bound nodes and is empty when none are
			// bound.
			WebPage wp = getController().getPage(siteNode.getId(), -1, -1, true, true);
			pages.add(wp);
		}
		
		return pages;
	}
	
	public void setSiteNodeId(String siteNodeId) throws JspException {
		this.siteNodeId = TaglibUtil.evaluate(siteNodeId, Integer.class, pageContext);;
	}
	
	public void setPropertyName(String propertyName) throws JspException {
		this.propertyName = TaglibUtil.evaluate(propertyName, String.class, pageContext);
	}
	
	private void resetParameters() {
		siteNodeId = null;
		propertyName = null;
	}
}
