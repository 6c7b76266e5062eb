package se.uu.infoglue.taglib;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.jsp.JspException;

import org.codehaus.jackson.map.ObjectMapper;
import org.infoglue.deliver.taglib.AbstractTag;

/**
 * Fetches JSON from the specified address and transforms it to native Java, thus
 * Integers, Maps, Strings, arrays or lists... or a combination of those.
 * 
 * By default, a generic object is produced.
 * 
 * If 'exceptionId' is specified, an IOException that is fatal for the retrieval
 * of the server response will be set in the variable whose id is 'exceptionId'.
 * 
 * If 'responseCodeId' is specified, the response code of the latest connection
 * is set in the variable whose id is 'responseCodeId'.
 * 
 * Note that a redirecting url leads to this tag returning the latest object to
 * which the tag was redirected ("infinite" recursion can not happen).
 */
public class Json2JavaTag extends AbstractTag {
	private static final int MAX_REDIRECTS = 5;
	private static final int UNUSED_STATUS_CODE_306 = 306;
	private static final int END_REDIRECT_CODES = 307;
	private static final int START_REDIRECT_CODES = 300;
	private static final long serialVersionUID = -3858607807932321594L;
	private String url;
	private static final int HTTP_TIMEOUT = 10000;

	/**
	 * Name of this tag.
	 */
	private static final String TAG_NAME = "json2java";

	private String exceptionId;

	private String responseCodeId;

	/**
	 * Resets all tag attributes to null.
	 */
	public void reset() {
		setId(null);
		exceptionId = null;
		responseCodeId = null;
		url = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int doEndTag() throws JspException {
		Object pojo = null;
		try {
			pojo = getObjectFromJsonUrl(getUrl());
		} catch (IOException | SecurityException e) {
			if (getExceptionId() != null) {
				setResultAttribute(getExceptionId(), e);
			}
		}

		produceResult(pojo);

		return EVAL_PAGE;
	}

	private Object getObjectFromJsonUrl(String jsonUrl) throws IOException {
		InputStream inputStream = getStreamFromUrl(jsonUrl, HTTP_TIMEOUT);

		ObjectMapper mapper = new ObjectMapper();

		// Reading into Object.class yields Maps, Lists, Strings, numbers and Booleans, matching
		// the shape of the JSON.
		return mapper.readValue(inputStream, Object.class);
	}

	/**
	 * Tries to read from the specified url.
	 * 
	 * @param urlAddress
	 *            the address to read from.
	 * @param timeout
	 *            connect and read timeout in milliseconds.
	 * @return the response stream.
	 */
	public InputStream getStreamFromUrl(String urlAddress, int timeout)
			throws IOException {
		URL connectionUrl = new URL(urlAddress);

		HttpURLConnection connection = (HttpURLConnection) connectionUrl
				.openConnection();

		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);

		// Caching is off so every call fetches a fresh response.
		connection.setUseCaches(false);

		connection.setInstanceFollowRedirects(true);

		return getStreamFromOptionallyRedirectedUrl(connection);
	}

	/**
	 * Redirects are followed by hand so each hop can be checked. Codes 300–307 other than 304 and
	 * 306 count as redirects. A missing Location, a target other than http or https, or a sixth
	 * redirect throws SecurityException.
	 */
	private InputStream getStreamFromOptionallyRedirectedUrl(URLConnection c)
			throws IOException {
		int redirects = 0;
		InputStream in = null;
		HttpURLConnection latestHttpConn = null;

		try {
			while (true) {
				if (c instanceof HttpURLConnection) {
					latestHttpConn = (HttpURLConnection) c;
					// This overrides the automatic following set by the caller; otherwise the
					// connection would follow hops itself and the protocol check below would never
					// run.
					latestHttpConn.setInstanceFollowRedirects(false);
				}

				in = c.getInputStream();
				boolean redir = false;
				if (c instanceof HttpURLConnection) {
					HttpURLConnection http = (HttpURLConnection) c;
					// getInputStream has already thrown IOException for 4xx and 5xx statuses, so
					// only success and 3xx codes reach this check.
					int stat = http.getResponseCode();
					if (stat >= START_REDIRECT_CODES
							&& stat <= END_REDIRECT_CODES
							&& stat != UNUSED_STATUS_CODE_306
							&& stat != HttpURLConnection.HTTP_NOT_MODIFIED) {
						URL base = http.getURL();
						String loc = http.getHeaderField("Location");
						URL target = null;
						if (loc != null) {
							// A relative Location such as "/next" is resolved against the URL of
							// the current connection.
							target = new URL(base, loc);
						}
						http.disconnect();
						// Redirection should be allowed only for HTTP and
						// HTTPS
						// and should be limited to 5 redirections at most.
						if (target == null
								|| !(target.getProtocol().equals("http") || target
										.getProtocol().equals("https"))
								|| redirects >= MAX_REDIRECTS) {
							throw new SecurityException("Illegal URL redirect");
						}
						redir = true;
						c = target.openConnection();
						redirects++;
					}
				}
				if (!redir) {
					// A response that is not a redirect ends the loop; its stream is handed to the
					// JSON parser.
					return in;
				}
			}
		} finally {
			// Runs on success and on failure, recording the code of the last HTTP connection
			// opened, including a redirect that was refused.
			if (getResponseCodeId() != null && latestHttpConn != null) {
				setResultAttribute(getResponseCodeId(), latestHttpConn
						.getResponseCode());
			}
		}
	}

	/**
	 * Sets an attribute in the page context, or removes it if the value is
	 * null.
	 */
	protected void setResultAttribute(String variable, Object result) {
		if (result == null) {
			pageContext.removeAttribute(variable);
		} else {
			pageContext.setAttribute(variable, result);
		}
	}

	/**
	 * Sets the url attribute.
	 * 
	 * @param url
	 *            The url to set.
	 */
	public void setUrl(String url) throws JspException {
		this.url = evaluateString(TAG_NAME, "url", url);
	}

	/**
	 * Sets the id of an exception attribute in the page context.
	 * 
	 * @param exceptionId
	 *            the id of an exception attribute in the page context.
	 * @throws JspException
	 *             if JSP fails.
	 */
	public void setExceptionId(String exceptionId) throws JspException {
		this.exceptionId = evaluateString(TAG_NAME, "exceptionId", exceptionId);
	}

	/**
	 * Sets the id of the response code attribute in the page context.
	 * 
	 * @param responseCodeId
	 *            the id of the response code attribute in the page context.
	 * @throws JspException
	 *             if JSP fails.
	 */
	public void setResponseCodeId(String responseCodeId) throws JspException {
		this.responseCodeId = evaluateString(TAG_NAME, "responseCodeId",
				responseCodeId);
	}

	/**
	 * Gets the url attribute.
	 * 
	 * @return The url attribute.
	 */
	public String getUrl() {
		return url;
	}

	private String getExceptionId() {
		return exceptionId;
	}

	private String getResponseCodeId() {
		return responseCodeId;
	}
}
