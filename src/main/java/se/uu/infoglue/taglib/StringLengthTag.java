/*
 * JSP tag that, when the tag ends, passes the character count of its evaluated string attribute to
 * produceResult, while the tag body is included as is.
 */
package se.uu.infoglue.taglib;

import javax.servlet.jsp.JspException;

import org.infoglue.deliver.taglib.TemplateControllerTag;

public class StringLengthTag extends TemplateControllerTag
{
    private final static String TAG_NAME = "stringLength";
	private static final long serialVersionUID = 1L;
	private String stringValue;
	
    @Override
    public int doStartTag() throws JspException
    {
        return EVAL_BODY_INCLUDE;
    }
    
    @Override
    public int doEndTag() throws JspException
    {
        // Without a string attribute nothing is produced.
        if (stringValue != null) {
        	produceResult(stringValue.length());
        }
		return EVAL_PAGE;
    }

	public void setString(String strVal) throws JspException
	{
		this.stringValue = evaluateString(StringLengthTag.TAG_NAME, "string", strVal);
	}

}
