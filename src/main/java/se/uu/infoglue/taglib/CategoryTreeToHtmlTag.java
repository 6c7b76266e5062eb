package se.uu.infoglue.taglib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;

import org.infoglue.cms.controllers.kernel.impl.simple.CategoryController;
import org.infoglue.cms.entities.management.CategoryVO;
import org.infoglue.deliver.controllers.kernel.impl.simple.LanguageDeliveryController;
import org.infoglue.deliver.controllers.kernel.impl.simple.TemplateController;
import org.infoglue.deliver.taglib.TemplateControllerTag;

public class CategoryTreeToHtmlTag extends TemplateControllerTag {	
	
	private static final int NO_CATEGORY_SELECTED = -3;
	
	private static final String DEFAULT_ACTIVE_CLASS		= "";
	private static final String DEFAULT_ITEM_CLASS			= "";
	private static final String DEFAULT_ITEM_ELEMENT		= "li";
	private static final String DEFAULT_LABEL_CLASS			= "";
	private static final String DEFAULT_LABEL_ELEMENT		= "span";
	private static final String DEFAULT_LINK_CLASS			= "";
	private static final String DEFAULT_LIST_CLASS_PREFIX	= "level";
	private static final String DEFAULT_LIST_ELEMENT		= "ul";
	private static final String DEFAULT_ROOT_ID				= "0";
	private static final String DEFAULT_SELECTED_ID			= "-1";
	private static final String DEFAULT_URL					= "";
	private static final String DEFAULT_URL_PARAMETER		= "";

	private static final long serialVersionUID = 1L;
	
	private static final String TAG_NAME = "categoryTreeToHtml";
	
	private String activeClass;
	private String itemClass;
	private String itemElement;
	private String labelClass;
	private String labelElement;
	private String linkClass;
	private String listClassPrefix;
	private String listElement;
	private int rootId;
	private int selectedId;
	private String url;
	private String urlParameter;
	
	public CategoryTreeToHtmlTag() throws JspException {
		reset();
	}
	
	/**
	 * Method to produce a (sub)tree of the supplied category in HTML.
	 * 
	 * It generates HTML nested lists, for example:
	 * 
	 * <ul>
	 * 	<li><span>Root</span>
	 * 		<ul>
	 * 			<li><span>category1</span></li>
	 * 			<li><span>category2</span></li>
	 * 		</ul>
	 * </ul>
	 * 
	 * The list classes are generated from the list class prefix and the depth, the
	 * classes of the first two levels being level1 and level2.
	 * Labels are the localized display names of the categories.
	 * 
	 * @param request Used to look up additional information. A TemplateController can be found as an 
	 * 		attribute of the request (key: org.infoglue.cms.deliver.templateLogic). This is used
	 * 		to get access to the current language code. If this is not found, all items will just have 
	 * 		the default category name.
	 * 
	 * @param paramCategoryId This is the category id of the selected category.
	 * 
	 * @param handlingUrl This is required for generating hyperlinks. Categories without
	 * 		sub-categories are linked to this url. The parameter key of the categoryId is 
	 * 		provided by the urlParameter property.
	 * 
	 * @param categories The categories (VOs) of the top-level.
	 * 
	 * @return The generated HTML list as described above.
	 */
	String convertToHtmlList(ServletRequest request, Integer paramCategoryId, String handlingUrl, List<CategoryVO> categories) {
		StringBuffer buffer = new StringBuffer();
		this.convertToHtmlList(request, paramCategoryId, handlingUrl, categories, 1, buffer);
		return buffer.toString();
	}
	
	/**
	 * Convert the given list to an HTML list.
	 */
	void convertToHtmlList(ServletRequest request, Integer paramCategoryId, 
			String handlingUrl, List<CategoryVO> categories, int depth, StringBuffer buffer) {
		
		Comparator<CategoryVO> sortInDescComparator = new Comparator<CategoryVO>() {
			private static final String SORT_PREFIX = "sort=";
			
			public int compare(CategoryVO cat0, CategoryVO cat1) {
				return getSortValue(cat0) - getSortValue(cat1);
			}
			
			private int getSortValue(CategoryVO cat) {
				String desc = cat.getDescription();
				String[] lines = desc.split("\n");
				
				int sort = -1;
				for (int i = 0; i < lines.length && sort == -1; i++) {
					if (lines[i].startsWith(SORT_PREFIX)) {
						try {
							String value = lines[i].substring(SORT_PREFIX.length());
							sort = Integer.valueOf(value);
						} catch (NumberFormatException nfe) {
							// Ignore
						}
					}
				}
				
				return sort;
			}
		};
		
		Collections.sort(categories, sortInDescComparator);
		
		if (categories.size() > 0) {	// Only in some circumstances does a category have a list
			buffer.append(this.getXSpaces(depth * 2));
			buffer.append(this.getListOpen(depth));
			Iterator<CategoryVO> i = categories.iterator();
			while (i.hasNext()) {
				CategoryVO child = i.next();
				// Create an item with label
				buffer.append("\n");
				buffer.append(this.getXSpaces((depth * 2) + 1));
				buffer.append(this.getItemOpen(paramCategoryId, child.getId()));
				
				buffer.append("\n");
				buffer.append(this.getXSpaces((depth * 2) + 2));
				buffer.append(this.getLabelOpen());
				buffer.append(this.getLabel(request, child, handlingUrl));
				buffer.append(this.getLabelClose());
				
				// Append the sublist, if there is
				buffer.append("\n");
				this.convertToHtmlList(request, paramCategoryId, handlingUrl, this.getChildren(child.getId()), depth + 1, buffer);
				
				// Close the list item
				buffer.append(this.getXSpaces((depth * 2) + 1));
				buffer.append(this.getItemClose());
			}
			buffer.append("\n");
			buffer.append(this.getXSpaces(depth * 2));
			buffer.append(this.getListClose());
			buffer.append("\n");
		}
	}
	
	private String createList() {
		ServletRequest request = this.pageContext.getRequest();
		return this.createList(request);
	}
	
	private String createList(ServletRequest request, Integer paramCategoryId) {
		List<CategoryVO> categories =  this.getChildren(this.getRootId());
		return this.convertToHtmlList(request, paramCategoryId, this.getUrl(), categories);
	}
	
	private String createList(ServletRequest request) {
		Integer paramCategoryId;
		try {
			paramCategoryId = new Integer(this.getSelectedId());
		} catch (NumberFormatException nfe) {
			paramCategoryId = new Integer(NO_CATEGORY_SELECTED);
		}
		
		String html = null;
		try {
			html = this.createList(request, paramCategoryId);
		} catch (Exception e) {
			// Ignore, return null
		}
		return html;
	}
	
	@Override
	public int doEndTag() throws JspException {
		this.produceResult(createList());
		this.reset();
		return EVAL_PAGE;
	}
	
	/**
	 * Returns the class which will be used to indicate the active or selected list-item.
	 */
	private String getActiveClass() {
		return this.activeClass;
	}
	
	/**
	 * Find all child categories of the given parent category ID. 
	 */
	List<CategoryVO> getChildren(Integer categoryId) {
		try {
			return CategoryController.getController().findByParent(categoryId);
		} catch (Exception e) {
			return new ArrayList<CategoryVO>();
		}
	}
	
	/**
	 * Returns the class which will be used on the list-item elements.
	 */
	private String getItemClass() {
		return this.itemClass;
	}
	
	/**
	 * Gets the closing element (e.g. </li>) for the list-items.
	 */
	private String getItemClose() {
		return "</" + this.getItemElement() + ">";
	}
	
	/**
	 * Gets the HTML element which will be used to mark the list-items.
	 */
	private String getItemElement() {
		return this.itemElement;
	}
	
	/**
	 * Gets the opening element (e.g. <li class="item">) for the list-items.
	 * This method checks whether the selected id and active id are equal and 
	 * if so the active class is added to the opening tag.
	 * 
	 * @param paramCategoryId The selected category id.
	 * @param activeCid The id of the category rendered.
	 * @return The opening element for the list item.
	 */
	private String getItemOpen(Integer paramCategoryId, Integer activeCid) {
		String cssClass = this.getItemClass();

		if (paramCategoryId.equals(activeCid)) {
			cssClass += " " + this.getActiveClass();
		}

		return "<" + this.getItemElement() + " class='" + cssClass + "'>";
	}
	
	/**
	 * Return the name of the given categoryVO. The CategoryVO is resolved for
	 * the correct language if there is any TemplateController instance available
	 * in the servlet request.
	 */
	private String getLabel(ServletRequest request, CategoryVO category, String handlingUrl) {
		TemplateController pc = (TemplateController) request.getAttribute("org.infoglue.cms.deliver.templateLogic");

		String name;
		try {
			String lang = pc.getLocale().getLanguage();
			String fallbackLang = LanguageDeliveryController.getLanguageDeliveryController().getMasterLanguageForRepository(pc.getDatabase(), pc.getRepositoryId()).getLanguageCode();
			name = category.getLocalizedDisplayName(lang, fallbackLang);
		} catch (Exception e) {
			name = category.getName();
		}
		
		// When the categories don't have sub-categories, they might be a link
		if (this.getChildren(category.getId()).size() == 0 && this.url != null && !this.url.equals("")) {
			String linkUrl = handlingUrl; 
			linkUrl += (handlingUrl.indexOf('?') == -1 ? '?' : '&');
			linkUrl += this.getUrlParameter() + "=" + category.getId();
			name = "<a class='" + this.getLinkClass() + "' href='" + linkUrl + "'>" + name + "</a>";
		}
		
		return name;
	}
	
	/**
	 * Returns the HTML class which will be applied on the label.
	 */
	private String getLabelClass() {
		return this.labelClass;
	}

	/**
	 * Returns the closing element (e.g. </span>) for the label.
	 */
	private String getLabelClose() {
		return "</" + this.getLabelElement() + ">";
	}
	
	/**
	 * Returns the HTML element which wraps the label.
	 */
	private String getLabelElement() {
		return this.labelElement;
	}
	
	/**
	 * Returns the opening element (e.g. <span class='categoryLabel'>) for the label.
	 */
	private String getLabelOpen() {
		return "<" + this.getLabelElement() + " class='" + this.getLabelClass() + "'>";
	}
	
	/**
	 * Returns the class which will be applied on the links.
	 */
	private String getLinkClass() {
		return this.linkClass;
	}
	
	/**
	 * Returns the prefix which will be used to create the nested lists.
	 * For instance: level1, level2, etc.
	 */
	private String getListClassPrefix() {
		return this.listClassPrefix;
	}
	
	/**
	 * Returns the HTML element which will be used to close the generated lists.
	 */
	private String getListClose() {
		return "</" + this.getListElement() + ">";
	}
	
	/**
	 * Returns the HTML element which will be used as the list element.
	 */
	private String getListElement() {
		return this.listElement;
	}
	
	/**
	 * Returns the HTML element which will be used to open the lists.
	 * This method creates the HTML class for the list using: <listClassPrefix><depth>.
	 * 
	 * @param depth The depth of the list (how many levels deep).
	 * @return The HTML String which can be used to open a list.
	 */
	private String getListOpen(int depth) {
		return "<" + this.getListElement() + " class='" + this.getListClassPrefix() + depth + "'>";
	}
	
	/**
	 * Returns the HTML rootId property set.
	 * @return id of root category to start on.
	 */
	private int getRootId() {
		return this.rootId;
	}
	
	/**
	 * Returns the HTML selectedId property set.
	 * 
	 * @return The selected category ID for this execution.
	 */
	private int getSelectedId() {
		return this.selectedId;
	}

	/**
	 * This returns the url set in this jsp context.
	 */
	private String getUrl() {
		return this.url;
	}
	
	/**
	 * This returns the url parameter that should be added to the link in the list.
	 */
	private String getUrlParameter() {
		return this.urlParameter;
	}
	
	private String getXSpaces(int x) {
		char [] arr = new char[x];
		Arrays.fill(arr, ' ');
		return new String(arr);
	}
	
	/**
	 * Resets this object so it can be reused.
	 */
	private void reset() throws JspException {
		this.setListClassPrefix(DEFAULT_LIST_CLASS_PREFIX);
		this.setLabelClass(DEFAULT_LABEL_CLASS);
		this.setActiveClass(DEFAULT_ACTIVE_CLASS);
		this.setItemClass(DEFAULT_ITEM_CLASS);
		this.setListElement(DEFAULT_LIST_ELEMENT);
		this.setLabelElement(DEFAULT_LABEL_ELEMENT);
		this.setItemElement(DEFAULT_ITEM_ELEMENT);
		this.setUrl(DEFAULT_URL);
		this.setLinkClass(DEFAULT_LINK_CLASS);
		this.setUrlParameter(DEFAULT_URL_PARAMETER);
		try {
			this.setSelectedId(DEFAULT_SELECTED_ID);
			this.setRootId(DEFAULT_ROOT_ID);
		} catch (JspException je) {
			// Ignore
		}
	}
	
	public void setActiveClass(String activeClass) {
		this.activeClass = activeClass;
	}
	
	public void setItemClass(String itemClass) {
		this.itemClass = itemClass;
	}
	
	public void setItemElement(String itemElement) {
		this.itemElement = itemElement;
	}
	
	public void setLabelClass(String labelClass) {
		this.labelClass = labelClass;
	}
	
	public void setLabelElement(String labelElement) {
		this.labelElement = labelElement;
	}
	
	public void setLinkClass(String linkClass) {
		this.linkClass = linkClass;
	}
	
	public void setListClassPrefix(String listClassPrefix) {
		this.listClassPrefix = listClassPrefix;
	}
	
	public void setListElement(String listElement) {
		this.listElement = listElement;
	}
	
	public void setRootId(String rootId) throws JspException {
		this.rootId = evaluateInteger(TAG_NAME, "rootId", rootId);
	}
	
	public void setSelectedId(String selectedId) throws JspException {
		this.selectedId = evaluateInteger(TAG_NAME, "selectedId", selectedId);
	}
	
	public void setUrl(String url) throws JspException {
		this.url = evaluateString(TAG_NAME, "url", url);
	}
	
	public void setUrlParameter(String urlParameter) throws JspException {
		this.urlParameter = evaluateString(TAG_NAME, "urlParameter", urlParameter);
	}

}
