package se.uu.infoglue.taglib;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.infoglue.cms.applications.common.VisualFormatter;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentController;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentTypeDefinitionController;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentVersionController;
import org.infoglue.cms.entities.content.SmallestContentVersionVO;
import org.infoglue.cms.exception.SystemException;
import org.infoglue.cms.util.CmsPropertyHandler;
import org.infoglue.deliver.applications.databeans.DeliveryContext;
import org.infoglue.deliver.taglib.TemplateControllerTag;
import org.infoglue.deliver.util.RequestAnalyser;
import org.infoglue.deliver.util.Timer;

/**
 * Gets the last modified date for this page.
 * 
 */
public class LastModifiedTag extends TemplateControllerTag {
	private static final String HTMLTEMPLATE_CONTENT_TYPE_NAME = "HTMLTemplate";
	private static final String CONFIGURATION_CONTENT_TYPE_NAME = "Configuration";
	// Valid time for last modified entry is set to be 10 minutes
	private static final int MAX_TIME_SINCE_LAST_MODIFIED = 10 * 60 * 1000;
	private static final String USED_CONTENT_VERSION_STRING_PREFIX = "contentVersion_";
	private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm";

	private static final String TAG_NAME = "lastModified";

	private static final long serialVersionUID = 1L;

	private String format;
	private Timer timer;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int doStartTag() throws JspException {

		// The body is included; the result is written in doEndTag.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int doEndTag() throws JspException {
		calculateLastModifiedDateTime();

		if (format == null)
			format = DEFAULT_FORMAT;

		VisualFormatter vf = new VisualFormatter();

		try {
			final String dateString = vf.formatDate(
					getLastModifiedDateTime(), getController().getLocale(),
					format);
			produceResult(dateString);

		} catch (SystemException e) {
			throw new JspTagException("Internal database error: "
					+ e.getMessage(), e);

		} finally {

			resetParameters();
		}

		return EVAL_PAGE;
	}

	/**
	 * Reset tag parameters.
	 */
	private void resetParameters() {
		this.format = null;
	}

	// ==================== Properties ====================

	/**
	 * Sets the format in which will the date be printed
	 * 
	 * @param format
	 *            the date format
	 */
	public void setFormat(String format) throws JspException {
		this.format = evaluateString(TAG_NAME, "format", format);
	}

	// ==================== Implementation ===================
	/**
	 * Returns the last modified date time of the page, calculating it first
	 * if it has not been calculated yet.
	 * 
	 * @throws JspTagException
	 */
	private Date getLastModifiedDateTime() throws JspTagException {
		DeliveryContext deliveryContext = getController().getDeliveryContext();

		calculateLastModifiedDateTime();

		return deliveryContext.getLastModifiedDateTime();
	}

	/**
	 * Calculates the last modified date time, unless it already has been
	 * calculated.
	 * 
	 * @throws JspTagException
	 */
	private void calculateLastModifiedDateTime() throws JspTagException {
		final DeliveryContext deliveryContext = getController()
				.getDeliveryContext();

		if (deliveryContext.getLastModifiedDateTime() != null) {
			return;
		}

		// The property for calculating the last modified is set to false, so we
		// don't calculate the last modified
		if (CmsPropertyHandler.getSetDerivedLastModifiedInLive()
				.equalsIgnoreCase("false")) {
			return;
		}

		final Date lastModifiedDateTime = calculateLastModifiedDateTime(deliveryContext);

		// We set the last modified date time only if it is not null - it can be
		// null when no used content versions are found or used content versions
		// are HTMLTemplate or Configuration.
		if (lastModifiedDateTime != null) {
			deliveryContext.setLastModifiedDateTime(lastModifiedDateTime);
		}
	}

	/**
	 * Gets the last modified date time for used content versions on the page.
	 * This is the largest modified date time for used content versions. If
	 * content belonging to any of the used content versions is of content type
	 * HTMLTemplate or Configuration, skip that content version. Processing
	 * stops early when the configured number of versions has been processed or
	 * a version modified within the last ten minutes is found.
	 * 
	 * @param deliveryContext
	 * @return the last modified date time, or null if none was found
	 */
	private Date calculateLastModifiedDateTime(
			final DeliveryContext deliveryContext) {
		// If this number is negative, the loop stops after the first used
		// content version.
		final int maxNumberOfVersionsToProcess = CmsPropertyHandler
				.getMaxNumberOfVersionsForDerivedLastModifiedInLive();

		Integer htmlTemplateTypeId = null;
		Integer configurationTypeId = null;

		try {

			htmlTemplateTypeId = ContentTypeDefinitionController
					.getController()
					.getContentTypeDefinitionVOWithName(
							HTMLTEMPLATE_CONTENT_TYPE_NAME).getId();

			configurationTypeId = ContentTypeDefinitionController
					.getController()
					.getContentTypeDefinitionVOWithName(
							CONFIGURATION_CONTENT_TYPE_NAME).getId();

		} catch (SystemException se1) {
			// The content types could not be looked up; no content is skipped
			// by type then.
		}

		final ContentVersionController cvc = ContentVersionController
				.getContentVersionController();

		final Set contentVersions = deliveryContext
				.getUsedContentVersions();

		final Iterator contentVersionIterator = contentVersions.iterator();

		Date lastModifiedDateTime = null;
		int alreadyProcessedCount = 0;

		while (contentVersionIterator.hasNext()) {
			final String usedContentVersion = (String) contentVersionIterator
					.next();

			if (usedContentVersion != null
					&& usedContentVersion
							.startsWith(USED_CONTENT_VERSION_STRING_PREFIX)) {

				final String versionId = usedContentVersion
						.substring(USED_CONTENT_VERSION_STRING_PREFIX.length());

				Date modifiedDateTime = null;

				try {

					final Integer contentVersionId = new Integer(versionId);

					final SmallestContentVersionVO contentVersion = cvc
							.getSmallestContentVersionVOWithId(
									contentVersionId, getController()
											.getDatabase());

					if (!isContentType(htmlTemplateTypeId, contentVersion)
							&& !isContentType(configurationTypeId,
									contentVersion)) {

						modifiedDateTime = contentVersion
								.getModifiedDateTime();
						alreadyProcessedCount++;
					}

				} catch (Exception e) {
					// Content versions that can't be read are skipped.
				}

				if (modifiedDateTime != null
						&& (lastModifiedDateTime == null || modifiedDateTime
								.after(lastModifiedDateTime))) {
					lastModifiedDateTime = modifiedDateTime;
				}
			}

			if (alreadyProcessedCount >= maxNumberOfVersionsToProcess
					|| (lastModifiedDateTime != null && System
							.currentTimeMillis()
							- lastModifiedDateTime.getTime() < MAX_TIME_SINCE_LAST_MODIFIED)) {
				break;
			}
		}
		return lastModifiedDateTime;
	}

	/**
	 * Asks if the content related to the content version is of selected content
	 * type.
	 * 
	 * @param contentTypeId
	 *            id of the content type which we're checking
	 * @param contentVersion
	 *            the content version to check
	 * @return true, if the content of the content version is of the content
	 *         type, false otherwise
	 * @throws SystemException
	 */
	private boolean isContentType(final Integer contentTypeId,
			final SmallestContentVersionVO contentVersion)
			throws SystemException {
		final Integer contentId = contentVersion.getContentId();

		final Integer contentVersionContentTypeId = ContentController
				.getContentController().getContentVOWithId(contentId)
				.getContentTypeDefinitionId();

		return contentVersionContentTypeId != null
				&& contentVersionContentTypeId.equals(contentTypeId);
	}

	/**
	 * Registers the time to calculate last modified date and time in the
	 * statistics module.
	 */
	private void registerTimerStatistics() {
		if (timer != null) {
			long elapsedTime = timer.getElapsedTime();
			RequestAnalyser.getRequestAnalyser().registerComponentStatistics(
					"getLastModifiedDateTime", elapsedTime);
		}
	}

	/**
	 * Starts the timer for measurements.
	 */
	private void startTimer() {
		timer = new Timer();
	}
}
