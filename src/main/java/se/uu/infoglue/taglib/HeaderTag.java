/*
 * Wraps header text in h1 for the first qualifying header on a page and in h2 for every later one.
 * The choice is recorded in the delivery context's page attributes, which all header tags
 * rendering the same page share. A header in an inherited slot, or one rendered without a
 * controller or component, never gets the h1. The text comes from the value attribute, or else the
 * buffered body, or else an empty string.
 */
package se.uu.infoglue.taglib;

import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;

import org.infoglue.deliver.applications.actions.InfoGlueComponent;
import org.infoglue.deliver.applications.databeans.Slot;
import org.infoglue.deliver.controllers.kernel.impl.simple.TemplateController;
import org.infoglue.deliver.taglib.TemplateControllerTag;

/**
 * Renders a header wrapped in H1 tags if it is the first header on the page or H2 if it is not.
 */
public class HeaderTag extends TemplateControllerTag implements BodyTag {

    private static final String TAG_NAME = "header";

    /**
     * Key under which the page attributes record that an h1 was emitted; only whether the key is
     * present is checked.
     */
    private static final String PSEUDO_UNIQUE_ID = "UU_PageHeader_471142";
    private static final String PAGE_CONTEXT_HEADER_SET_ATTRIBUTE = PSEUDO_UNIQUE_ID;

    private static final long serialVersionUID = 1L;

    private static final String MAIN_HEADER = "h1";
    private static final String SECTION_HEADER = "h2";

    private String value;

    private BodyContent bodyContent;

    @Override
    public int doStartTag() throws JspException {
        // The body is buffered so that it can serve as the header text when no value attribute is
        // given.
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {
        String header;
        if (value != null) {
            header = value;
        } else {
            if (bodyContent != null) {
                header = bodyContent.getString();
            } else {
                header = "";
            }
        }

        // Marking happens before output, so any later header tag on the same page gets h2.
        if (!isMainHeaderSet() && !isInheritingSlot()) {
            markMainHeaderSet();
            produceResult(createHeader(MAIN_HEADER, header));
        } else {
            produceResult(createHeader(SECTION_HEADER, header));
        }

        // Clears value and body so that a reused handler instance does not carry them into its
        // next use.
        resetParameters();
        return EVAL_PAGE;
    }

    private boolean isInheritingSlot() {
        TemplateController tc = (TemplateController) pageContext.getRequest().getAttribute("org.infoglue.cms.deliver.templateLogic");
        if (tc != null) {
            InfoGlueComponent currentComponent = tc.getComponentLogic().getInfoGlueComponent();
            if (currentComponent != null) {
                boolean isInherited = currentComponent.getIsInherited();
                InfoGlueComponent parentComponent = currentComponent.getParentComponent();
                if (parentComponent != null) {
                    Slot slot = parentComponent.getSlot(currentComponent.getSlotName());
                    // The header counts as inherited when the component itself is inherited, when
                    // the parent has no slot with its slot name, or when that slot inherits.
                    return isInherited || slot == null || slot.isInherit();
                } else {
                    return isInherited;
                }
            }
        }
        // Without a controller or current component, the header counts as inherited and becomes
        // h2.
        return true;
    }

    private String createHeader(String headerType, String header) {
        // The header text is inserted as is, so any markup in it stays markup.
        return "<" + headerType + ">" + header + "</" + headerType + ">";
    }

    private void markMainHeaderSet() throws JspTagException {
        Map<String, Object> pageAttributes = getController().getDeliveryContext().getPageAttributes();
        pageAttributes.put(PAGE_CONTEXT_HEADER_SET_ATTRIBUTE, true);
    }

    private boolean isMainHeaderSet() throws JspTagException {
        Object headerSet = getController().getDeliveryContext().getPageAttributes().get(PAGE_CONTEXT_HEADER_SET_ATTRIBUTE);
        return headerSet != null;
    }

    private void resetParameters() {
        bodyContent = null;
        value = null;
    }

    public void setValue(String value) throws JspException {
        this.value = evaluateString(TAG_NAME, "value", value);
    }

    @Override
    public void doInitBody() throws JspException {
    }

    @Override
    public void setBodyContent(BodyContent bodyContent) {
        this.bodyContent = bodyContent;
    }
}
