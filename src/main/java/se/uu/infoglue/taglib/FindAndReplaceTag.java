/*
 * Performs a regex find-and-replace in which the tag body produces the replacement for each match.
 * The start tag compiles the pattern and finds the first match, and each body pass sets the
 * replacement variable. doAfterBody splices that replacement in and looks for the next match, and
 * the end tag appends the rest and stores the result. For example, the regex (\d+) on a1b22, with
 * a body setting #, yields a#b#.
 */
package se.uu.infoglue.taglib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import se.uu.infoglue.taglib.util.TaglibUtil;

public class FindAndReplaceTag extends BodyTagSupport {
    private static final long serialVersionUID = 1L;

    private Pattern p;
    private Matcher m;
    private StringBuffer sb;

    private String replacementVar;
    private String matchVar;
    private String resultVar;
    private String regex;
    private String text;

    public FindAndReplaceTag() {
        resetParameters();
    }

    private void resetParameters() {
        replacementVar = null;
        matchVar = null;
        resultVar = null;
        regex = null;
        text = null;
    }

    public int doStartTag() throws JspException {
        // All five attributes are required, and the pattern, matcher and buffer are rebuilt on
        // every use.
        if (replacementVar == null || matchVar == null || resultVar == null || regex == null || text == null) {
            throw new JspException("All parameters are mandatory.");
        } else {
            p = Pattern.compile(regex);
            m = p.matcher(text);
            sb = new StringBuffer();
            return findNextMatch();
        }
    }

    private int findNextMatch() {
        if (m.find()) {
            // The regex needs at least one capturing group, because only group 1 is exposed to the
            // body as matchVar.
            String match = m.group(1);
            pageContext.setAttribute(matchVar, match);
            // EVAL_BODY_AGAIN has the same value as EVAL_BODY_BUFFERED, so returned from
            // doStartTag it starts a buffered body whose output this tag never writes.
            return EVAL_BODY_AGAIN;
        }
        return SKIP_BODY;
    }

    public int doAfterBody() throws JspException {
        String replacement = (String)pageContext.getAttribute(replacementVar);
        // The body must have stored a non-null replacement under replacementVar. Quoting makes $
        // and \ in it literal instead of group references.
        m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        return findNextMatch();
    }

    public int doEndTag() throws JspException {
        // When nothing matched, appendTail copies the whole text, so the result equals the input.
        m.appendTail(sb);
        pageContext.setAttribute(resultVar, sb.toString());
        return EVAL_PAGE;
    }

    public void setReplacementVar(String replacementVar) throws JspException {
        this.replacementVar = TaglibUtil.evaluate(replacementVar, String.class, pageContext);
    }

    public void setMatchVar(String matchVar) throws JspException {
        this.matchVar = TaglibUtil.evaluate(matchVar, String.class, pageContext);;
    }

    public void setResultVar(String resultVar) throws JspException {
        this.resultVar = TaglibUtil.evaluate(resultVar, String.class, pageContext);
    }

    public void setText(String text) throws JspException {
        this.text = TaglibUtil.evaluate(text, String.class, pageContext);
    }

    public void setRegex(String regex) throws JspException {
        this.regex = TaglibUtil.evaluate(regex, String.class, pageContext);
    }
}
