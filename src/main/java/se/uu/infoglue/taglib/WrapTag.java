/*
 * Tag whose body is buffered and written out cleaned, with failures in the body logged. The
 * container passes the buffer to setBodyContent after doStartTag requests buffering, and doEndTag
 * writes the cleaned text and resets state. If the body throws, doCatch records the throwable and
 * doFinally later logs it with page, context, URL, host and session id.
 */
package se.uu.infoglue.taglib;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.apache.log4j.Logger;
import org.infoglue.deliver.taglib.TemplateControllerTag;

/**
 * WrapTag writes its body with leading whitespace removed and logs
 * exceptions thrown in the body.
 */
public class WrapTag extends TemplateControllerTag implements BodyTag, TryCatchFinally
{
    private final static String DEFAULT_CONTEXT = "Template";
	private static final long serialVersionUID = 1L;
	private BodyContent bodyContent;
    private Throwable throwable;
    private String context;
    
    public WrapTag()
    {
        reset();
    }
	
    @Override
    public int doStartTag() throws JspException
    {
        // Asks the container to buffer the body into a BodyContent given to setBodyContent, so
        // nothing reaches the page until doEndTag writes it.
        return EVAL_BODY_BUFFERED;
    }
    
    
    @Override
    public int doEndTag() throws JspException
    {
        if (bodyContent != null)
        {
            String body = bodyContent.getString();
            if (body != null)
            {
                body = removeWhitespace(body);
                write(body);
            }
        }
        // Restores the default context and clears the buffer and throwable, since the instance may
        // be reused for another tag use.
        reset();
        return EVAL_PAGE;
    }

    /**
     * Removes leading whitespace from every line.
     * 
     * @return String body with whitespace removed.
     */
    private String removeWhitespace(String body)
    {
        // Because \s also matches line breaks, blank lines vanish too: "a\n\n  b" becomes "a\nb".
        return body.replaceAll("(?m)^\\s+", ""); 
    }
    
    /**
     * Reset all internal states. Default context get set to "Template".
     */
    private void reset()
    {
        context = DEFAULT_CONTEXT;
        bodyContent = null;
        throwable = null;
    }
    
    public void doInitBody() throws JspException
    {
    }
    
    public void setBodyContent(BodyContent bodyContent)
    {
        this.bodyContent = bodyContent;
    }

    /**
     * Log throwable thrown in body if any.
     */
    public void doFinally()
    {
        // Set only by doCatch; on a normal run doEndTag has already cleared it, so nothing is
        // logged.
        if (throwable != null)
        {
            logThrowable(throwable);
        }
    }
    
    /**
     * Generates and logs an error describing the component, context,
     * URL and host.
     * 
     * @param t The throwable thrown in body.
     */
    private void logThrowable(Throwable t)
    {
        String url;
        try
        {
            url = getController().getCurrentPageUrl().toString();
        }
        catch (JspTagException jte)
        {
            // A failure to get the page URL does not stop logging; "unknown" is used instead.
            url = "unknown";
        }
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        String queryString = request.getQueryString();
        if (queryString != null)
        {
            url += "?" + queryString;
        }

        // The simple class name of the JSP page object serves as the component name in the log.
        String pageName = pageContext.getPage().getClass().getSimpleName();
        
        String hostname;
        try
        {
            hostname = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            hostname = "unknown";
        }

        // getSession() with no argument creates a session if the request has none, so a session id
        // is always available for the log.
        HttpSession session = request.getSession();
        
        Object jsessionID = session.getId();
        
        Logger.getLogger(getClass()).error(String.format("Exception in component:\n" +
                                                         "Component: %s\n" +
                                                         "Context: %s\n" +
                                                         "URL: %s\n" +
                                                         "Hostname: %s\n" + 
                                                         "JSESSIONID: %s\n" + 
                                                         "Stack trace: ",
                                                         pageName,
                                                         context,
                                                         url,
                                                         hostname,
                                                         jsessionID),
                t);
    }
    
    public void doCatch(Throwable t) throws Throwable
    {
        // Only records the throwable; it is not rethrown here, and doFinally logs it after the
        // body.
        this.throwable = t;
    }

    /**
     * Sets context used for this tag. Context will be used when 
     * logging exceptions from the tag's body.
     * 
     * @param context
     */
    public void setContext(String context)
    {
        this.context = context;
    }
}
