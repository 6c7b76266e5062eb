package se.uu.infoglue.taglib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

import se.uu.infoglue.taglib.util.TaglibUtil;

public class QueryParserTag extends TagSupport
{

    private static final long serialVersionUID = 1L;
    private Logger logger = Logger.getLogger(QueryParserTag.class.getName());
    private String queryString;
    private String encoding = "UTF-8";
    private String var;

    public int doEndTag() throws JspException
    {            

        // Falls back to the request's query string. The cast assumes an HTTP request.
        checkQueryString();
        //Parse if there´s something to parse
        if(queryString != null && queryString.length() > 0)
        {
            parseQuery();
        }
        
        // Also restores the default UTF-8 encoding for the next use of the handler.
        resetParameters();
        return EVAL_PAGE;
    }

    private void resetParameters()
    {
        this.queryString = null;
        this.encoding = "UTF-8";
        this.var = null;
    }

    private void checkQueryString()
    {
        //If no querystring is provided from the interface, get it from the request
        if(this.queryString == null)
        {
            queryString = ((HttpServletRequest)this.pageContext.getRequest()).getQueryString();
        }

    }

    private void parseQuery()
    {
        Map<String, String> queryMap = new HashMap<String, String>();
        try
        {
            for (String kv : queryString.split("&"))
            {
                String name;
                String value;
                int idx = kv.indexOf('=');
                // idx > 0, so a pair starting with '=' such as "=x" is kept whole as a name with
                // an empty value.
                if (idx > 0)
                {
                    //Key
                    name = URLDecoder.decode(kv.substring(0, idx), encoding);
                    
                    //Value
                    String valueString = kv.substring(idx+1);
                    // Only values may switch to ISO-8859-1; names always use the configured
                    // encoding.
                    String currentEncoding = checkSwedishCharacters(valueString, this.encoding); 
                    value = URLDecoder.decode(valueString, currentEncoding);
                }
                else
                {
                    //Put the value to an empty string if no value.
                    name = URLDecoder.decode(kv, encoding);
                    value = "";
                }
                //Put the values.
                queryMap.put(name, value);
            }
            
            sendParsedQuery(queryMap);
        }
        catch (UnsupportedEncodingException uex)
        {
            this.logger.error("Couldn't decode the query string. Unsupported encoding.", uex);
        }
        catch (IllegalArgumentException iae)
        {
            this.logger.error("Couldn't decode the query string. Invalid escape.", iae);
        }

    }

    /**
     * Switches to ISO-8859-1 if the string contains percent-escaped
     * ISO-8859-1 codes of Swedish characters.
     * @param sentString the raw value to check
     * @param newEncoding the encoding to use otherwise
     * @return the encoding to decode the value with
     */
    private String checkSwedishCharacters(String sentString, String newEncoding)
    {
        //The pattern matches strings that contains C5, C4, D6, E5, E4 and F6, the ISO-8859-1 codes of escaped Swedish chars,
        //unless a UTF-8 continuation byte (80-BF) follows, as it does when the code starts a UTF-8 sequence.
        Pattern swedishCharacterPattern = Pattern.compile(".*%(C5|C4|D6|E5|E4|F6)(?!%[89AB]).*", Pattern.CASE_INSENSITIVE);
        Matcher matchesSwedishCharacters = swedishCharacterPattern.matcher(sentString);
        if(matchesSwedishCharacters.matches())
        {
            //If there were some Swedish characters, try change encoding.
            newEncoding = "ISO-8859-1";
        }
        return newEncoding;
    }

    private void sendParsedQuery(Map<String, String> queryMap)
    {
        //Set the query as a bean in the page scope if a var is given
        if(this.var != null)
        {
            // The map is stored in page scope only, under the name given by var.
            this.pageContext.setAttribute(var, queryMap);
        }
        else
        {
            //If no var is set, print the map
            try
            {
                this.pageContext.getOut().write(MetaTag.escapeAttribute(queryMap.toString()));
            }
            catch (IOException ioe)
            {
                this.logger.error("Couldn't write out the query map",ioe);
            }
        }

    }

    public void setVar(String var) throws JspException
    {
        this.var = TaglibUtil.evaluate(var, String.class, this.pageContext);
    }

    public void setQueryString(String queryString) throws JspException
    {
        this.queryString = TaglibUtil.evaluate(queryString, String.class, this.pageContext);
    }

    public void setEncoding(String encoding) throws JspException
    {
        this.encoding = TaglibUtil.evaluate(encoding, String.class, this.pageContext);
    }

}
