/*
 * Tag that fetches the XML at the url attribute, converts it with json-lib's XMLSerializer, and
 * hands the resulting JSONObject to produceResult.
 */
package se.uu.infoglue.taglib;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.jsp.JspException;

import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import org.infoglue.deliver.taglib.TemplateControllerTag;

public class XmlToJsonTag extends TemplateControllerTag
{

	private static final long serialVersionUID = 1L;
	private final static String TAG_NAME = "xmlToJson";
	private String url = null;

	@Override
	public int doEndTag() throws JspException
	{
		URLConnection urlc = null;
		InputStream in = null;
		// Stays null when the URL is malformed, the read fails or the root is not an object, so
		// the result is then null.
		JSONObject jsonObj = null;

		try
		{
			URL news = new URL(url);

			urlc = news.openConnection();
			in = urlc.getInputStream();

			XMLSerializer xmlSel = new XMLSerializer();
			jsonObj = (JSONObject) xmlSel.readFromStream(in);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassCastException e)
		{
			// the root is a JSON array, not an object
			e.printStackTrace();
		}
		finally
		{
			// The stream is never opened when the URL is invalid or unreachable
			if (in != null)
			{
				try
				{
					// Closing in finally releases the stream whether or not the conversion
					// succeeded.
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		produceResult(jsonObj);
		return EVAL_PAGE;
	}

	public void setUrl(String urlStr) throws JspException
	{
		// The evaluated URL string is kept until doEndTag opens it.
		this.url = evaluateString(TAG_NAME, "url", urlStr);
	}
}
