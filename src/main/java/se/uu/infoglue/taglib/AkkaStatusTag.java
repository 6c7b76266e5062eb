/*
 * JSP tag that either switches the offline user controller to offline or publishes, as its result
 * attribute, whether the controller's status check says to use the online mode. The body is always
 * skipped and all work happens in doEndTag.
 */
package se.uu.infoglue.taglib;

import javax.servlet.jsp.JspException;

import org.infoglue.deliver.taglib.TemplateControllerTag;

import se.uu.infoglue.security.OfflineUserController;

public class AkkaStatusTag extends TemplateControllerTag {
	
	private static final long serialVersionUID = 1L;
	private static final String TAG_NAME = "akkaStatus";

	private boolean offline = false;
	
	@Override
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}
	
	@Override
	public int doEndTag() throws JspException {
		OfflineUserController offlineUserController = OfflineUserController.getController();
		
		// When no controller is available the tag sets nothing and the page simply continues.
		if (offlineUserController != null) {
			if (offline) {
				offlineUserController.setStatusToOffline();
			} else {
				try {
					// The result is true only for USE_ONLINE; any other status gives false. A
					// NullPointerException from the check becomes a JspException.
					setResultAttribute(offlineUserController.checkStatus() == OfflineUserController.Status.USE_ONLINE);
				} catch (NullPointerException npe) {
					throw new JspException("The id attribute must be set when checking status.", npe);
				}
			}
		}
		
		return EVAL_PAGE;
	}
	
	public void setOffline(String offline) throws JspException {
		this.offline = (Boolean) evaluate(TAG_NAME, "offline", offline, Boolean.class);
	}

}
