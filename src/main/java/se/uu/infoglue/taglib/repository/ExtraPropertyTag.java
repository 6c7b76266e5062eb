/*
 * Looks up one extra property of a repository and hands its value on as the tag's result through
 * produceResult. The repository comes from an explicit id if one is set, else from a name looked
 * up through RepositoryController, else from the repository of the current template controller.
 * After producing the result, doEndTag clears all three attributes, so a reused instance starts
 * blank on its next use.
 */
package se.uu.infoglue.taglib.repository;

import javax.servlet.jsp.JspException;

import org.infoglue.cms.controllers.kernel.impl.simple.RepositoryController;
import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.deliver.controllers.kernel.impl.simple.RepositoryDeliveryController;
import org.infoglue.deliver.controllers.kernel.impl.simple.TemplateController;
import org.infoglue.deliver.taglib.TemplateControllerTag;

public class ExtraPropertyTag extends TemplateControllerTag {

	private static final String REP_NOT_FOUND = "Could not get repository with name ";
	
	private static final long serialVersionUID = 1L;

	private Integer repositoryId;
	private String propertyName;
	private String repositoryName;

	/**
	 * The int argument is boxed into the Integer field, where null means no id was given.
	 */
	public void setRepositoryId(int repositoryId) {
		this.repositoryId = repositoryId;
	}
	
	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	
	public ExtraPropertyTag() {
		reset();
	}
	
	@Override
	public int doStartTag() throws JspException {
		return EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doEndTag() throws JspException {

		// An explicit id wins over a name, and a name wins over the template controller's
		// repository.
		if (repositoryId == null) {
			if (repositoryName != null) {
				try {
					RepositoryVO rep = RepositoryController.getController().getRepositoryVOWithName(repositoryName);
					if (rep != null) {
						repositoryId = rep.getId();						
					}
				} catch (Exception e) {
					throw new JspException(REP_NOT_FOUND + repositoryName, e);
				}
				// A lookup that returns no repository leaves the id null, so an unknown name fails
				// here.
				if (repositoryId == null) {
					throw new JspException(REP_NOT_FOUND + repositoryName);
				}
			} else {
				TemplateController tc = getController();
				repositoryId = tc.getRepositoryId();				
			}
		}
		
		String value = RepositoryDeliveryController.getRepositoryDeliveryController().getExtraPropertyValue(repositoryId, propertyName);
		produceResult(value);
		
		// Clearing runs only after a successful lookup, because every failure above throws before
		// this point.
		reset();
		return EVAL_PAGE;
	}
	
	private void reset() {
		repositoryId = null;
		repositoryName = null;
		propertyName = null;
	}
	
}
