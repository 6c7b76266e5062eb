/*
 * Tests whether one string contains another and publishes the Boolean outcome, while the body is
 * included unchanged.
 */
package se.uu.infoglue.taglib;

import javax.servlet.jsp.JspException;

import org.infoglue.deliver.taglib.TemplateControllerTag;

public class StringContainsTag extends TemplateControllerTag
{

    private static final String TAG_NAME = "StringContains";
	private static final long serialVersionUID = 1L;
	private String stringValue;
	private String contains;

    public int doStartTag() throws JspException
    {
    	return EVAL_BODY_INCLUDE;
    }
   
    public int doEndTag() throws JspException
    {
    	// When either attribute is missing, nothing is produced at all, not even false.
    	if(contains != null && stringValue != null)
    	{    	
    		// For example, "infoglue" with contains "glue" produces true, and an empty contains
    		// string always yields true.
    		produceResult(stringValue.contains(contains));
    	}
        return EVAL_PAGE;
    }
	
    public void setString(String strVal) throws JspException
    {
        this.stringValue = evaluateString(TAG_NAME, "string", strVal);
    }
    
    public void setContains(String strContains) throws JspException
    {
        this.contains = evaluateString(TAG_NAME, "string", strContains);
    }
}
