/*
 * Tag that builds a page title shared by all components of a page and kept in the delivery
 * context's page attributes. Given a value, it appends that value to the stored title or replaces
 * it, but only from a component whose slot is not inherited. Given no value, it outputs the stored
 * title.
 */
package se.uu.infoglue.taglib;

import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.infoglue.deliver.applications.actions.InfoGlueComponent;
import org.infoglue.deliver.applications.databeans.Slot;
import org.infoglue.deliver.controllers.kernel.impl.simple.TemplateController;
import org.infoglue.deliver.taglib.TemplateControllerTag;

public class TitleTag extends TemplateControllerTag {

	private static final String TAG_NAME = "title";
	private static final long serialVersionUID = 1L;
	private final static String PSEUDO_UNIQUE_ID = "UU_PageTitle_471142";
	private static final String PAGE_CONTEXT_TITLE_ATTRIBUTE = PSEUDO_UNIQUE_ID;

	private String value;
	private String separator;
	private boolean overwrite;

	public TitleTag() {
		super();
		resetParameters();
	}

	@Override
	public int doStartTag() throws JspException {
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		String currentTitle = getCurrentPageTitle();
		if(this.value != null){
			if(!isInheritingSlot()){
				// Appends when a title exists and overwrite is off: stored "Home" with separator "
				// | " and value "News" gives "Home | News". With a title, no separator and no
				// overwrite, neither branch runs and the title is kept.
				if(currentTitle != null && !currentTitle.equals("") && !this.overwrite && this.separator != null){
					setPageTitle(currentTitle + separator + value);
				} else if (currentTitle == null || currentTitle.equals("") || this.overwrite) {
					setPageTitle(this.value);
				}
			}
		} else {
			// With no value given, the stored title is the result, or an empty string if none is
			// set.
			produceResult(currentTitle != null ? currentTitle : "");
		}
		// Clears the attributes so a reused tag instance does not carry this use's value,
		// separator or overwrite into the next.
		resetParameters();
		return EVAL_PAGE;
	}
		
	/**
	 * Counts as inheriting, which blocks setting the title, unless the request holds a template
	 * controller with a current component. It then inherits if that component is flagged
	 * inherited, or if its parent's slot of that name is missing or marked inherit.
	 */
	private boolean isInheritingSlot() {
		boolean isInheritingSlot = true;
		TemplateController tc = (TemplateController)pageContext.getRequest().getAttribute("org.infoglue.cms.deliver.templateLogic");
		if(tc != null){
			InfoGlueComponent currentComponent = tc.getComponentLogic().getInfoGlueComponent();
			if(currentComponent != null){
				boolean isInherited = currentComponent.getIsInherited();
				InfoGlueComponent parentComponent = currentComponent.getParentComponent();
				if(parentComponent != null){
					Slot slot = parentComponent.getSlot(currentComponent.getSlotName());
					isInheritingSlot = isInherited || slot == null || slot.isInherit();
				} else {
					isInheritingSlot = isInherited;
				}
			}
		}
		return isInheritingSlot;
	}

	private void setPageTitle(String pageTitle) throws JspTagException
	{
		Map<String, Object> pageAttributes = getController().getDeliveryContext().getPageAttributes();
		pageAttributes.put(PAGE_CONTEXT_TITLE_ATTRIBUTE, pageTitle);
	}

	private String getCurrentPageTitle() throws JspTagException
	{
		String currentTitle = null;
		Map<String, Object> pageAttributes = getController().getDeliveryContext().getPageAttributes();
		Object currentTitleValue = pageAttributes.get(PAGE_CONTEXT_TITLE_ATTRIBUTE);
		// Anything other than a String under the key is read as no title.
		if(currentTitleValue instanceof String){
			currentTitle = (String)currentTitleValue;
		}
		return currentTitle;
	}
	
	private void resetParameters()
	{
		this.value = null;
		this.separator = null;
		this.overwrite = false;
	}

	// Setters
	public void setValue(String value) throws JspException
	{
		this.value = evaluateString(TAG_NAME, "value", value);
	}
	
	public void setSeparator(String separator) throws JspException
	{
		this.separator = evaluateString(TAG_NAME, "separator", separator);
	}
	
	public void setOverwrite(String overwrite) throws JspException
	{
		this.overwrite = evaluateString(TAG_NAME, "overwrite", overwrite).equalsIgnoreCase("true");
	}

}
