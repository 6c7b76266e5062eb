/*
 * Finds the person responsible for the current page and publishes their display name and employee
 * number as the tag result. The given email is first matched, in lowercase, through
 * OfflineUserController. When that finds no principal, the tag uses the user who last modified the
 * latest version of the current site node. doEndTag uses the email set through setEmail and clears
 * it afterwards, so each use of the tag must set it again.
 */
package se.uu.infoglue.taglib;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;
import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeVersionController;
import org.infoglue.cms.controllers.kernel.impl.simple.UserControllerProxy;
import org.infoglue.cms.entities.structure.SiteNodeVersionVO;
import org.infoglue.cms.security.InfoGluePrincipal;
import org.infoglue.deliver.taglib.TemplateControllerTag;

import se.uu.infoglue.security.OfflineUserController;
import se.uu.infoglue.taglib.util.TaglibUtil;

public class PageResponsibleTag extends TemplateControllerTag {
	private static final String EMPLOYEE_NUMBER_KEY = "employeeNumber";
	private static final String NAME_KEY = "name";
	private static final Logger LOGGER = Logger.getLogger(PageResponsibleTag.class.getName());
	private static final long serialVersionUID = 1L;
	private String pageResponsibleEmail;
	
	@Override
	public int doEndTag() throws JspException {
		HashMap<String, Object> result = null;
		
		// The email is required, so the tag fails before any lookup when it was never set.
		if (pageResponsibleEmail == null) {
			throw new JspException("The parameter 'email' must be specified");
		}
		
		String lowercaseEmail = pageResponsibleEmail.toLowerCase();
		/*
		 * Try to get the responsible by the e-mail from the supplied
		 * attribute. If nothing is found, try to find the last page modifier.
		 */
		InfoGluePrincipal principal = null;
		OfflineUserController offlineUserManager = OfflineUserController.getController();
		if (offlineUserManager != null) {
			principal = offlineUserManager.getUserByEmail(lowercaseEmail);
		}
		
		// In this fallback, any failure, such as a missing version or an unknown modifier, is only
		// logged and leaves principal null.
		if (principal == null) {
			try {
				SiteNodeVersionVO siteNodeVersion = SiteNodeVersionController.getController().getLatestSiteNodeVersionVO(getController().getSiteNode().getId());

				String pageModifierId = siteNodeVersion.getVersionModifier();
				principal = UserControllerProxy.getController().getUser(pageModifierId);
				
			} catch (Exception e) {
				LOGGER.warn("Could not get last modifier of page.", e);
			}
		}
		
		/*
		 * If we've found a principal (responsible user), collect suitable data
		 * and put it in the "result" object.
		 */
		if (principal != null) {
			// The keys are "name" and "employeeNumber". The employee number is added only when the
			// principal has meta information, and even then it may map to null.
			result = new HashMap<String, Object>();
			result.put(NAME_KEY, principal.getDisplayName());
			
			Map<String, Object> metaInfo = (Map<String, Object>)principal.getMetaInformation();
			if (metaInfo != null) {
				result.put(EMPLOYEE_NUMBER_KEY,(String)metaInfo.get(EMPLOYEE_NUMBER_KEY));
			}
		}
		
		// When no principal was found, result stays null and null is what gets produced.
		produceResult(result);
		resetParameters();
		return EVAL_PAGE;
	}
	
	public void setEmail(String email) throws JspException {
		// The attribute value is evaluated against the page context, so it may be an expression
		// rather than a literal.
		pageResponsibleEmail = TaglibUtil.evaluate(email, String.class, pageContext);
	}
	
	protected void resetParameters()
	{
	    pageResponsibleEmail = null;
	}
}
