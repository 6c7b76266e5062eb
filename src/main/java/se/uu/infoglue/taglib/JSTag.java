/*
 * Writes JavaScript `script` elements into the page, either at once or after collecting them. A
 * tag with a `src` or a non-blank body adds entries to an insertion-ordered set. That set is kept
 * in the delivery context's page attributes under a fixed key, so every occurrence on the page
 * shares it. A later occurrence with neither `src` nor a non-blank body writes every collected
 * entry in order and removes the set. With `renderNow` set, the set is bypassed and the scripts
 * are written where the tag stands.
 */
package se.uu.infoglue.taglib;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;

import org.infoglue.deliver.taglib.TemplateControllerTag;

public class JSTag extends TemplateControllerTag implements BodyTag {
	private static final long serialVersionUID = 1L;

	private static final String TAG_NAME = "js";

	/**
	 * The `%s` slot receives the `src` value exactly as it was evaluated.
	 */
	private static final String SOURCE_FORMAT = "<script type=\"text/javascript\" src=\"%s\"></script>\n";
	// Inline scripts are wrapped so that errors are passed to UU.logError
	// when it is available.
	private static final String BODY_FORMAT = "<script type=\"text/javascript\">\n"
			+ "try {\n"
			+ "  %s\n"
			+ "} catch (e) {\n"
			+ "  if (typeof UU !== 'undefined' && UU.logError) {\n"
			+ "    UU.logError(e);\n"
			+ "  }\n" + "}\n" + "</script>\n";

	private static final String PSEUDO_UNIQUE_ID = "UU_JS_789346";
	/**
	 * The key is constant, so all occurrences of this tag within one page read and write the same
	 * set.
	 */
	private static final String PAGE_CONTEXT_JS_SCRIPTS_ATTRIBUTE = PSEUDO_UNIQUE_ID
			+ "_script_set";

	private enum ScriptType {
		SOURCE, BODY
	};

	/**
	 * Equality covers both type and value. Adding the same `src` twice leaves one entry, while a
	 * SOURCE and a BODY with identical text stay as two entries.
	 */
	private final class Entry {
		public final ScriptType type;
		public final String value;

		public Entry(ScriptType type, String value) {
			this.type = type;
			this.value = value;
		}

		@Override
		public int hashCode() {
			return type.hashCode() / 2 + value.hashCode() / 2;
		}

		@Override
		public boolean equals(Object obj) {
			if (!obj.getClass().equals(this.getClass())) return false;

			Entry other = (Entry) obj;

			return other.type.equals(type) && other.value.equals(value);
		}

		@Override
		public String toString() {
			return "[" + type + ", " + value + "]";
		}
	}

	private String src;

	private BodyContent bodyContent;

	// When true, the script is written directly instead of being accumulated
	// in the page attributes.
	private boolean renderNow;

	public JSTag() {
		resetParameters();
	}

	@Override
	public int doStartTag() throws JspException {
		// Buffering makes the container call `setBodyContent`, so the body text is available in
		// `doEndTag`.
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		// Writes the `src` element before the inline one and leaves the accumulated set untouched.
		if (renderNow) {
			if (src != null) {
				produceResult(renderScriptTag(ScriptType.SOURCE, src));
			}
			if (bodyContent != null) {
				produceResult(renderScriptTag(ScriptType.BODY, bodyContent
						.getString()));
			}
		} else if (src != null || (bodyContent != null && bodyContent.getString().trim().length() != 0)) {
			// `src` is added before the body, so its script element comes first when the set is
			// written.
			if (src != null) {
				addElement(ScriptType.SOURCE, src);
			}
			if (bodyContent != null) {
				addElement(ScriptType.BODY, bodyContent.getString());
			}
		} else {
			// If we reach this statement, no src or body should be printed, so
			// we should print the previously accumulated set in the pageContext
			// (if any).
			StringBuffer buffer = new StringBuffer();
			// If nothing was collected, `getSet` stores a new empty set and the output is empty.
			Set<Entry> set = getSet();
			for (Entry entry : set) {
				buffer.append(renderScriptTag(entry.type, entry.value));
			}

			// Storing null under the key makes the next collecting occurrence start a fresh set,
			// so each script is written only once.
			clearSet();
			produceResult(buffer);
		}

		// Tag instances can be reused, so clearing the attributes keeps values from leaking into
		// the next occurrence.
		resetParameters();

		return EVAL_PAGE;
	}

	private String renderScriptTag(ScriptType type, String script) {
		String format = (type == ScriptType.SOURCE ? SOURCE_FORMAT
				: BODY_FORMAT);
		return String.format(format, script);
	}

	private void clearSet() throws JspTagException {
		setSet(null);
	}

	private void addElement(ScriptType type, String value)
			throws JspTagException {
		Set<Entry> set = getSet();

		Entry entry = new Entry(type, value);

		set.add(entry);

	}

	/**
	 * Lazily creates the set and stores it on first use, so callers always get a non-null set.
	 */
	private Set<Entry> getSet() throws JspTagException {
		Set<Entry> set = (Set<Entry>) getController().getDeliveryContext()
				.getPageAttributes().get(PAGE_CONTEXT_JS_SCRIPTS_ATTRIBUTE);

		if (set == null) {
			// LinkedHashSet maintains ordering without keeping duplicates of
			// same criteria.
			set = createOrderedSet();
			setSet(set);
		}

		return set;
	}

	private <T extends Object> Set<T> createOrderedSet() {
		// Keeps ordering of elements, as opposed to HashSet (no multiple
		// entries, as opposed to ArrayList).
		return new LinkedHashSet<T>();
	}

	private void setSet(Set<Entry> set) throws JspTagException {
		Map<String, Object> pageAttributes = getController().getDeliveryContext()
				.getPageAttributes();
		pageAttributes.put(PAGE_CONTEXT_JS_SCRIPTS_ATTRIBUTE, set);
	}

	private void resetParameters() {
		bodyContent = null;
		src = null;
		renderNow = false;
	}

	public void setSrc(String src) throws JspException {
		// The attribute value goes through `evaluateString` before it is stored.
		this.src = evaluateString(TAG_NAME, "src", src);
	}

	public void setRenderNow(Boolean renderNow) throws JspException {
		this.renderNow = renderNow;
	}

	@Override
	public void doInitBody() throws JspException {
	}

	@Override
	public void setBodyContent(BodyContent bodyContent) {
		this.bodyContent = bodyContent;
	}
}
