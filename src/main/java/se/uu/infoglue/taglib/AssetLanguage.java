package se.uu.infoglue.taglib;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.ExpressionEvaluator;

import org.apache.hadoop.conf.Configuration;
import org.apache.nutch.analysis.lang.LanguageIdentifier;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.sax.BodyContentHandler;
import org.infoglue.deliver.controllers.kernel.impl.simple.RepositoryDeliveryController;
import org.infoglue.deliver.controllers.kernel.impl.simple.TemplateController;
import org.infoglue.deliver.taglib.TemplateControllerTag;

/**
 * Writes the detected language code of the asset at the end tag; the result is null when the asset
 * cannot be fetched or read.
 */
public class AssetLanguage extends TemplateControllerTag {
	private static final long serialVersionUID = 1L;
	private static final int HTTP_TIMEOUT = 10000; // 10 seconds in milliseconds
	private static final int readAmountPageDefault = 20;

	private static final String repositoryName = "UU Common";
	private static final String docReaderPagesOfDocument = "docReaderPagesOfDocument";
	private static final String regExpDocPage = "[0-9]{2}";

	private String asset; // Identifier for the asset (URL)

	@Override
	public int doAfterBody() throws JspException {
		return super.doAfterBody();
	}

	@Override
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}

	@Override
	public int doEndTag() throws JspException {
		produceResult(identifyLanguageAssetContent());
		return super.doEndTag();
	}

	/**
	 * Identify the language of a provided asset. The language is outputted as
	 * an ISO 639-1 code.
	 * 
	 * @return the language code (ISO 639-1) of the provided asset identifier.
	 */
	private String identifyLanguageAssetContent() {
		// A null controller skips the repository setting, so the tag always reads at most 20
		// pages.
		return identifyLanguageAssetContent(asset, null);
	}

	/**
	 * Identify the language of a provided asset. The language is outputted as
	 * an ISO 639-1 code. The method will read either the amount of pages
	 * supplied from 'docReaderPagesOfDocument' (Repo->Common) or 20 pages. This
	 * will then be sent to a language identifier to figure out what language
	 * it's most certain to be.
	 */
	public static String identifyLanguageAssetContent(String assetUrl,
			TemplateController tc) {

		String lang = null;
		String readAmountPageConfig = null;

		InputStream assetStream = null;
		PDDocument doc = null;

		if (tc != null) {
			int repoID = tc.getRepositoryWithName(repositoryName).getId();

			// Sets the amount of pages from the repo property.
			readAmountPageConfig = RepositoryDeliveryController
					.getRepositoryDeliveryController().getExtraPropertyValue(
							repoID, docReaderPagesOfDocument);
		}

		try {
			// Opens a connection to the asset URL
			URI server = URI.create(assetUrl);
			HttpURLConnection connection = ((HttpURLConnection) server.toURL()
					.openConnection());
			connection.setConnectTimeout(HTTP_TIMEOUT);
			connection.setInstanceFollowRedirects(true);
			connection.setUseCaches(false);
			connection.connect();

			// HTTP_OK = 200
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				assetStream = connection.getInputStream();

				// Assume default otherwise set value
				int readAmountPages;
				// The whole value must be exactly two digits: "05" gives 5, while "5" or "100"
				// fall back to 20.
				if ((readAmountPageConfig == null)
						|| readAmountPageConfig.equals("")
						|| !readAmountPageConfig.matches(regExpDocPage)) {
					readAmountPages = readAmountPageDefault;
				} else {
					readAmountPages = Integer.parseInt(readAmountPageConfig);
				}

				ParseContext parseContext = new ParseContext();
				AutoDetectParser parser = new AutoDetectParser();
				Metadata metadata = new Metadata();

				BodyContentHandler handler = new BodyContentHandler();

				String content = null;

				int fileExtensionIndex = 4;

				// Case-sensitive suffix check on the full URL, so ".PDF" or a trailing query
				// string goes to Tika; URLs under four characters throw and yield null.
				if (assetUrl.substring(assetUrl.length() - fileExtensionIndex)
						.equals(".pdf")) {
					doc = PDDocument.load(assetStream);

					// The page range is only limited when the document is longer than the limit.
					if (doc.getNumberOfPages() > readAmountPages) {

						PDFTextStripper stripper = new PDFTextStripper();

						stripper.setStartPage(0);
						stripper.setEndPage(readAmountPages);

						content = stripper.getText(doc);

					} else {
						// Use whole document over parse amount of pages
						content = new PDFTextStripper().getText(doc);
					}
				} else {
					// The URL name gives the detector a hint for the content type.
					metadata.set(Metadata.RESOURCE_NAME_KEY, assetUrl);
					parser.parse(assetStream, handler, metadata, parseContext);
					content = handler.toString();
				}

				// identify languages
				Configuration conf = new Configuration();
				LanguageIdentifier langIden = new LanguageIdentifier(conf);

				// Returns language iso
				lang = langIden.identify(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Either may be null if the failure came before it was assigned.
				if (doc != null) {
					doc.close();
				}
				if (assetStream != null) {
					assetStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lang;
	}

	public void setAssetPath(String assetURL) throws JspException {
		// Evaluated as an expression when set; failure throws JspException.
		this.asset = evaluate(assetURL, String.class);
	}

	protected <T> T evaluate(String expression, Class<T> expectedClass)
			throws JspException {
		ExpressionEvaluator evaluator = this.pageContext
				.getExpressionEvaluator();
		Object value = null;

		try {
			value = evaluator.evaluate(expression, expectedClass,
					this.pageContext.getVariableResolver(), null);
		} catch (ELException e) {
			e.printStackTrace();
			throw new JspException("Can not evaluate '" + expression + "' as "
					+ expectedClass.getName());
		}
		return autocast(value, expectedClass);
	}

	@SuppressWarnings("unchecked")
	private <T> T autocast(Object object, Class<T> expectedClass) {
		// Unchecked: relies on the evaluator having already coerced the value.
		return (T) object;
	}
}
