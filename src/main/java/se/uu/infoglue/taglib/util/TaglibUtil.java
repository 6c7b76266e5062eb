/*
 * Evaluates a JSP expression against the page's variable resolver and returns it as the requested
 * type. Any ELException is wrapped in a JspException naming the expression and the target class.
 */
package se.uu.infoglue.taglib.util;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ELException;

public class TaglibUtil {

	protected TaglibUtil() {
		// Not to be constructed
	}

	@SuppressWarnings("unchecked")
	public static <T> T evaluate(String expression, Class<T> expectedClass, PageContext pageContext) throws JspException {
		try {
			Object value = pageContext.getExpressionEvaluator()
					.evaluate(expression, expectedClass, pageContext.getVariableResolver(), null);
			return (T)value;
		} catch (ELException e) {
			throw new JspException("Can not evaluate '" + expression + "' as " + expectedClass.getName(), e);
		}

	}
}
