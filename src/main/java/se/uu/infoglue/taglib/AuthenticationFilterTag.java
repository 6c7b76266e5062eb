/*
 * JSP tag that creates a new InfoGlue authentication filter at the end tag and exposes it as the
 * tag's result attribute.
 */
package se.uu.infoglue.taglib;

import javax.servlet.jsp.JspException;

import org.infoglue.cms.security.InfoGlueAuthenticationFilter;
import org.infoglue.deliver.taglib.AbstractTag;

public class AuthenticationFilterTag extends AbstractTag {

	private static final long serialVersionUID = -3858607807932357794L;

	@Override
	public int doEndTag() throws JspException {
		InfoGlueAuthenticationFilter igAuthFilter = new InfoGlueAuthenticationFilter();
		setResultAttribute(igAuthFilter);
		return super.doEndTag();
	}

}
