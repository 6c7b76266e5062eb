package se.uu.infoglue.taglib;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.infoglue.deliver.taglib.TemplateControllerTag;

/**
 * This is a convenience tag for adding &lt;meta /&gt; tags to the page. Every occurrence
 * with a content attribute is accumulated for the current page; duplicates are removed.
 * An occurrence without a content attribute writes all accumulated tags.
 * 
 * The attributes used are name, content, scheme and lang.
 *
 */
public class MetaTag extends TemplateControllerTag {
	
	private static final long serialVersionUID = 1L;

	private static final String TAG_NAME = "meta";
	
	private static final String PSEUDO_UNIQUE_ID = "UU_Meta_3579";
	private static final String PAGE_CONTEXT_META_TAGS_ATTRIBUTE = PSEUDO_UNIQUE_ID + "_meta_tags";

	/**
	 * Null fields become empty strings, so an omitted attribute and an empty one make the same
	 * entry. Empty name, lang and scheme are left out of the output.
	 */
	private final class Entry implements Comparable<Entry> {
		public final String name;
		public final String content;
		public final String scheme;
		public final String lang;
		
		public Entry(String name, String content, String scheme, String lang) {
			this.name = name != null ? name : "";
			this.content = content != null ? content : "";
			this.scheme = scheme != null ? scheme : "";
			this.lang = lang != null ? lang : "";
		}

		@Override
		public int hashCode() {
			final int numOfMembers = 4;
			// Equal fields always give equal hashes, so this agrees with equals. The TreeSet that
			// collects entries uses compareTo instead.
			return name.hashCode() / numOfMembers + content.hashCode() / numOfMembers + scheme.hashCode() / numOfMembers + lang.hashCode() / numOfMembers;
		}

		@Override
		public boolean equals(Object obj) {
			if (!obj.getClass().equals(this.getClass())) return false;
			
			Entry other = (Entry) obj;

			return compareTo(other) == 0;
		}
		
		@Override
		public String toString() {
			return "Entry(" + name + ", " + content + ", " + scheme + ", " + lang + ")";
		}

		@Override
		public int compareTo(Entry other) {
			final int nameComp = this.name.compareTo(other.name);
			final int contentComp = this.content.compareTo(other.content);
			final int schemeComp = this.scheme.compareTo(other.scheme);
			final int langComp = this.lang.compareTo(other.lang);
			
			// Entries sort by name, then content, scheme and lang. An entry without a name sorts
			// before all named ones.
			return
				nameComp != 0 ?
					nameComp :
					contentComp != 0 ?
						contentComp :
						schemeComp != 0 ?
							schemeComp : langComp;
		}
	}
	
	private String name;
	private String content;
	private String scheme;
	private String lang;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int doEndTag() throws JspException {
		// Only a missing content attribute flushes. Any use with content, even empty, is
		// collected.
		if(content == null) {
			// We're finished, print all accumulated elements.
			StringBuffer buffer = new StringBuffer();
			Set<Entry> set = getSet();
			for(Entry entry : set) {
				String metaTag = "<meta";
				
				if(!entry.name.equals("")) {
					metaTag += " name=\"" + escapeAttribute(entry.name) + "\"";
				}
				
				// Content is always written, even when empty.
				metaTag += " content=\"" + escapeAttribute(entry.content) + "\"";
				
				if(!entry.lang.equals("")) {
					metaTag += " lang=\"" + escapeAttribute(entry.lang) + "\"";
				}
				if (!entry.scheme.equals("")) {
					metaTag += " scheme=\"" + escapeAttribute(entry.scheme) + "\"";
				}
				
				metaTag += "/>";
	        	
				buffer.append(metaTag + "\n");
			}
			
			// A later flush on the same page starts from an empty set, so an entry repeated after
			// a flush is written again.
			clearSet();
			
			produceResult(buffer);
		} else {
			// Accumulate the found meta tag.
			addElement(name, content, scheme, lang);
		}
		// Tag handler instances may be reused, so attributes from this use must not leak into the
		// next.
		resetParameters();

		return EVAL_PAGE;
	}
	
	/**
	 * Encodes a value for use inside a double-quoted HTML attribute.
	 */
	static String escapeAttribute(String value) {
		// value must not be null. Example: a "b" & c becomes a &quot;b&quot; &amp; c. LocalMenuTag
		// uses this too.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Removes the current set of meta tags from the current page's context.
	 */
	private void clearSet() throws JspTagException {
		setSet(null);
	}
	
	/**
	 * Adds a new entry to the set of meta tags for the current page.
	 */
	private void addElement(String name, String content, String scheme, String lang) throws JspTagException {
		Set<Entry> set = getSet();
		
		Entry entry = new Entry(name, content, scheme, lang);
		
		set.add(entry);		
	}
	
	/**
	 * Creates an empty sorted set.
	 */
	private <T extends Object> SortedSet<T> createSortedSet() {
		// Keeps elements sorted without duplicates.
		return new TreeSet<T>();
	}
	
	/**
	 * Returns the current set for the current page.
	 */
	private Set<Entry> getSet() throws JspTagException {
		// The key differs from the one JSTag uses, so both sets can share the same page
		// attributes.
		Set<Entry> set = (Set<Entry>) getController().getDeliveryContext().getPageAttributes().get(PAGE_CONTEXT_META_TAGS_ATTRIBUTE);
		
		if(set == null) {
			// A sorted set keeps the entries ordered without duplicates.
			set = createSortedSet();
			setSet(set);
		}
		
		return set;
	}
	
	/**
	 * Sets the current set for the current page to the specified set.
	 */
	private void setSet(Set<Entry> set) throws JspTagException {
		Map<String, Object> pageAttributes = getController().getDeliveryContext().getPageAttributes();
		pageAttributes.put(PAGE_CONTEXT_META_TAGS_ATTRIBUTE, set);
	}
	
	/**
	 * Resets the tag parameters.
	 */
	private void resetParameters() {
		name = null;
		content = null;
		scheme = null;
		lang = null;
	}
	
	// ==================== Properties ====================

	
	/**
	 * Sets the name attribute of the meta tag.
	 */
	public void setName(String name) throws JspException {
		this.name = evaluateString(TAG_NAME, "name", name);
	}

	/**
	 * Sets the content attribute of the meta tag.
	 */
	public void setContent(String content) throws JspException {
		this.content = evaluateString(TAG_NAME, "content", content);
	}

	/**
	 * Sets the scheme attribute of the meta tag.
	 */
	public void setScheme(String scheme) throws JspException {
		this.scheme = evaluateString(TAG_NAME, "scheme", scheme);
	}

	/**
	 * Sets the lang attribute.
	 */
	public void setLang(String lang) throws JspException {
		this.lang = evaluateString(TAG_NAME, "lang", lang);
	}
}
