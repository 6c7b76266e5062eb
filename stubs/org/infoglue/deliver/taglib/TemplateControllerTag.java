// Stand-in for InfoGlue (the host CMS, not served): the base of its tags that use the page's template controller
package org.infoglue.deliver.taglib;

import javax.servlet.jsp.JspTagException;

import org.infoglue.deliver.controllers.kernel.impl.simple.TemplateController;

public abstract class TemplateControllerTag extends AbstractTag {
    private static final long serialVersionUID = 1L;

    protected TemplateController getController() throws JspTagException {
        TemplateController controller = (TemplateController) pageContext.getRequest()
                .getAttribute("org.infoglue.cms.deliver.templateLogic");
        if (controller == null) {
            throw new JspTagException("The request has no template controller");
        }
        return controller;
    }
}
