/*
 * Fetches a feed from a URL, parses it with ROME's SyndFeedInput and passes the resulting feed
 * object to produceResult for the template. The feedUrl attribute is evaluated when set, before
 * doEndTag runs. A malformed URL, feed error or IO error is only logged, and in those cases no
 * result is produced. The tag body is included as is.
 */
package se.uu.infoglue.taglib;

import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;
import org.infoglue.deliver.taglib.TemplateControllerTag;

public class RSSParserTag extends TemplateControllerTag
{
    private Logger logger = Logger.getLogger(RSSParserTag.class.getName());

	private static final long serialVersionUID = 8603406098980050888L;

    
    private String feedUrl = null;
    //********* constructor
    public RSSParserTag() 
    {
        super();   
    }
    
    //********* Methods

    public int doStartTag() throws JspException
    {
    	return EVAL_BODY_INCLUDE;
    }  
    
    public int doEndTag() throws JspException
    {

    	URL url = null;

		try 
		{
		    // An unset (null) feedUrl also ends up in the MalformedURLException catch below.
		    url = new URL(this.feedUrl);			
		}
		catch (MalformedURLException e)
		{
		    logger.error("Malformed Url: " + this.feedUrl);			
		}

		XmlReader reader = null;
		
		// The url is still null after a malformed address, so the fetch is skipped.
		if (url != null)
		{
		try
		{
		    // XmlReader opens the URL stream and detects its character encoding before
		    // SyndFeedInput parses it.
		    reader = new XmlReader(url);
			SyndFeed feed = new SyndFeedInput().build(reader);
			
			if (feed != null)
			{
				produceResult(feed);
			}
			else 
			{
			    produceResult("Thre were no feed for this Url");
			}
		}
		catch (FeedException e)
		{
		    logger.error("Could not create object syndFeed feed");
		} 
		catch (IOException e)
		{
		    logger.error("Could not create object Xmlreader from value url");
		}
		finally
		{
		    // Closing here runs whether building the feed succeeded or failed; a failed close is
		    // only logged.
		    try
		    {
		        if (reader != null)
		        {
		            reader.close();
		        }
		    }
		    catch (IOException e)
		    {
		        logger.error("Could not close the Xmlreader");
		    }
		}
		}
	
        // The superclass end-tag handling runs whether or not a result was produced.
        return super.doEndTag();
    }  

    
     //************** Get&set etc
     
    public void setFeedUrl(String feedUrl) throws JspException
    {
        this.feedUrl = evaluateString("RSSparserTag", "feedUrl", feedUrl);
    }
    
}
