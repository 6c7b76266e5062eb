/*
 * JSP tag that splits its evaluated string attribute by a separator and passes the resulting array
 * to produceResult when the tag ends; the body is included as is, and nothing is produced unless
 * both values are non-null.
 */
package se.uu.infoglue.taglib;

import javax.servlet.jsp.JspException;

import org.infoglue.deliver.taglib.TemplateControllerTag;

public class StringSplitTag extends TemplateControllerTag
{
    private final static String TAG_NAME = "StringSeparatorToListTag";
	private static final long serialVersionUID = 1L;
	private String stringValue;
	private String separator;
	
    @Override
    public int doStartTag() throws JspException
    {
        return EVAL_BODY_INCLUDE;
    }
    
    @Override
    public int doEndTag() throws JspException
    {
        if (separator != null && stringValue != null) 
        {
        	// String.split treats the separator as a regular expression and drops trailing empty
        	// pieces, so "a,b,," with "," gives two elements and "a.b" with "." gives none.
        	String[] stringValueList = stringValue.split(separator);
        	produceResult(stringValueList);
        }
		return EVAL_PAGE;
    }

	public void setString(String strVal) throws JspException
	{
		this.stringValue = evaluateString(StringSplitTag.TAG_NAME, "string", strVal);
	}

	public void setSeparator(String strSeparator) throws JspException
	{
		this.separator = evaluateString(StringSplitTag.TAG_NAME, "string", strSeparator);
	}

}
