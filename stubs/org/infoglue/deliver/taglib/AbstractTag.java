// Stand-in for InfoGlue (the host CMS, not served): the base of its JSP tags
package org.infoglue.deliver.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class AbstractTag extends TagSupport {
    private static final long serialVersionUID = 1L;

    @Override
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }

    /** Puts the result in the page attribute named by id when id is set, else writes it to the page. */
    protected void produceResult(Object result) throws JspException {
        if (id != null) {
            setResultAttribute(result);
        } else if (result != null) {
            write(result.toString());
        }
    }

    /** Sets the page attribute named by id to the result, or removes it when the result is null. */
    protected void setResultAttribute(Object result) {
        if (result == null) {
            pageContext.removeAttribute(id);
        } else {
            pageContext.setAttribute(id, result);
        }
    }

    protected void write(String text) throws JspException {
        try {
            pageContext.getOut().write(text);
        } catch (IOException e) {
            throw new JspTagException(e.getMessage());
        }
    }

    protected String evaluateString(String tagName, String attributeName, String expression) throws JspException {
        return (String) evaluate(tagName, attributeName, expression, String.class);
    }

    protected Integer evaluateInteger(String tagName, String attributeName, String expression) throws JspException {
        return (Integer) evaluate(tagName, attributeName, expression, Integer.class);
    }

    /** Resolves ${...} through the page's expression evaluator; without a page context a literal is converted. */
    protected Object evaluate(String tagName, String attributeName, String expression, Class expectedType)
            throws JspException {
        if (pageContext == null) {
            return expectedType == Integer.class ? Integer.valueOf(expression)
                    : expectedType == Boolean.class ? (Object) Boolean.valueOf(expression) : expression;
        }
        try {
            return pageContext.getExpressionEvaluator().evaluate(expression, expectedType, pageContext.getVariableResolver(),
                    null);
        } catch (ELException e) {
            throw new JspTagException(tagName + ": could not evaluate " + attributeName + " '" + expression + "': "
                    + e.getMessage());
        }
    }
}
