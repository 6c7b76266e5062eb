/*
 * JSP tag that loads a RepositoryVO and stores it as the tag's result in doEndTag before deferring
 * to the superclass. Lookup is by id if one is set, else by name, and the result is null when
 * neither is set. Both setters evaluate their attribute text through the AbstractTag helpers
 * before storing it.
 */
package se.uu.infoglue.taglib.repository;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.infoglue.cms.controllers.kernel.impl.simple.RepositoryController;
import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.deliver.taglib.AbstractTag;

/**
 * This class implements a tag that enables the user to get hold of a RepositoryVO
 */
public class RepositoryTag extends AbstractTag {
	
	private static final long serialVersionUID = -3858607807932357594L;

	private Integer repositoryId;
	/**
	 * Holds the repository from the most recent lookup.
	 */
	private RepositoryVO repoVO;
	private String repositoryName;
	
	/**
	 * Will produce a RepositoryVO accessible as the result, if possible
	 */
	public int doEndTag() throws JspException {
		setResultAttribute(getRepository());
		
		return super.doEndTag();
	}

	private RepositoryVO getRepository() throws JspException {
		try {
			// When both an id and a name are set, only the id is used.
			if (repositoryId != null) {
				repoVO = RepositoryController.getController().getRepositoryVOWithId(this.repositoryId);
			} else if (this.repositoryName != null) {
				repoVO = RepositoryController.getController().getRepositoryVOWithName(this.repositoryName);				
			} else {
				// Returns without touching repoVO, so the result attribute is set to null.
				return null;
			}			
			return repoVO;
		} catch (Exception e) {
			// Any lookup failure is rethrown as a JspTagException that wraps the cause.
			throw new JspTagException(e);
		}
	}
	
	public void setRepositoryId(String repositoryTagId) throws JspException {
		this.repositoryId = evaluateInteger("repository", "repositoryId", repositoryTagId);
	}

	public void setRepositoryName(String repositoryTagName) throws JspException {
		this.repositoryName = evaluateString("repository", "repositoryName", repositoryTagName);
	}

}
