/*
 * Tag that takes a substring of the string attribute from beginIndex up to an optional endIndex,
 * and hands it to produceResult. The setters only store the evaluated attributes, so all the work
 * happens in doEndTag.
 */
package se.uu.infoglue.taglib;

import javax.servlet.jsp.JspException;

import org.infoglue.deliver.taglib.TemplateControllerTag;

public class StringSubStringTag extends TemplateControllerTag
{
    private final static String TAG_NAME = "StringSubStringTag";
	private static final long serialVersionUID = 1L;
	private String stringValue;
	private Integer beginIndex;
	private Integer endIndex;
	
    @Override
    public int doStartTag() throws JspException
    {
        return EVAL_BODY_INCLUDE;
    }
    
    @Override
    public int doEndTag() throws JspException
    {
    	// Stays empty when string or beginIndex was not given, so the result is then an empty
    	// string.
    	String stringValueSubString = "";
        if (beginIndex != null && stringValue != null) 
        {
        	if (endIndex == null) {
        		stringValueSubString = stringValue.substring(beginIndex);
        	} else {
        		// The end is clipped to the string length, so "hello" with begin 1 and end 10
        		// yields "ello"; begin is not clipped.
        		stringValueSubString = stringValue.substring(beginIndex, Math.min(endIndex, stringValue.length()));
        	}
        }
		produceResult(stringValueSubString);
		return EVAL_PAGE;
    }

	public void setString(String strVal) throws JspException
	{
		this.stringValue = evaluateString(StringSubStringTag.TAG_NAME, "string", strVal);
	}

	public void setBeginIndex(String strBeginIndex) throws JspException
	{
		this.beginIndex = evaluateInteger(StringSubStringTag.TAG_NAME, "integer", strBeginIndex);
	}

	public void setEndIndex(String strEndIndex) throws JspException
	{
		this.endIndex = evaluateInteger(StringSubStringTag.TAG_NAME, "integer", strEndIndex);
	}

}
