/*
 * JSP tag that loads a category by id through the CategoryController and publishes it with
 * produceResult at the end tag, while the tag body is included. A SystemException from the lookup
 * is rethrown as a JspTagException carrying only its message.
 */
package se.uu.infoglue.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.infoglue.cms.controllers.kernel.impl.simple.CategoryController;
import org.infoglue.cms.entities.management.CategoryVO;
import org.infoglue.cms.exception.SystemException;
import org.infoglue.deliver.taglib.TemplateControllerTag;

public class CategoryTag extends TemplateControllerTag {

	private static final long serialVersionUID = 1L;
	private static final String TAG_NAME = "category";
	
	private Integer categoryId;
	
	@Override
	public int doStartTag() throws JspException {
		return EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doEndTag() throws JspException {
		try {
			produceResult(getCategory(categoryId));
		} catch (SystemException e) {
			throw new JspTagException(e.getMessage());
		}
		
		// The id is cleared after each use so a reused tag instance does not carry it into the
		// next call.
		categoryId = null;
		
		return EVAL_PAGE;
	}
	
	
	private CategoryVO getCategory(Integer catId) throws SystemException, JspTagException {
		return CategoryController.getController().findById(catId);
	}
	
	public void setCategoryId(String categoryId) throws JspException {
		this.categoryId = evaluateInteger(TAG_NAME, "categoryId", categoryId);
	}
}
