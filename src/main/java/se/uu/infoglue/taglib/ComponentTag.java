/*
 * Wraps the tag body in a div and, before the body runs, stores a page-scoped id built from the
 * current InfoGlue component so the body can use it; doStartTag writes the opening div and
 * doEndTag the closing one.
 */
package se.uu.infoglue.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;

import org.infoglue.deliver.applications.actions.InfoGlueComponent;
import org.infoglue.deliver.taglib.TemplateControllerTag;

public class ComponentTag extends TemplateControllerTag implements BodyTag {

	private static final long serialVersionUID = 1L;
	private static final String TAG_NAME = "component";
	private static final String UNIQUE_ID_VAR_NAME = "uniqueComponentId";
	
	private BodyContent bodyContent;
	
	private void resetParameters() {

	}
	
	@Override
	public int doStartTag() throws JspException {
		// Set before the body is evaluated so expressions in it can read uniqueComponentId; a
		// later tag on the same page overwrites it.
		pageContext.setAttribute(UNIQUE_ID_VAR_NAME, generateUniqueId());
		
		write("<div class=\"hej\">");
		
		// The body is written straight to the output between the two div tags, not buffered.
		return EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doEndTag() throws JspException {
		write("</div>");
	    
	    return EVAL_PAGE;
	}
	
	private String generateUniqueId() throws JspTagException {
		InfoGlueComponent component = getController().getComponentLogic().getInfoGlueComponent();
		// A component with id 42 yields "component_42".
		return "component_" + component.getId();
	}
	
	// Implementation of the BodyTag interface
	
	public void doInitBody() throws JspException {
		
	}

	public void setBodyContent(BodyContent bodyContent) {
		
	}

}
