package se.uu.infoglue.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;

import org.infoglue.cms.controllers.kernel.impl.simple.CategoryController;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentTypeDefinitionController;
import org.infoglue.cms.entities.content.ContentVO;
import org.infoglue.cms.entities.management.CategoryAttribute;
import org.infoglue.cms.entities.management.CategoryVO;
import org.infoglue.cms.entities.management.ContentTypeDefinitionVO;
import org.infoglue.deliver.controllers.kernel.impl.simple.LanguageDeliveryController;
import org.infoglue.deliver.controllers.kernel.impl.simple.TemplateController;

public final class CategoryUtil {

	public static final String SORT_PREFIX = "sort=";
	
	private CategoryUtil() {
		// Not to be constructed
	}
	
	/**
	 * Get localized name of category.
	 * 
	 * @param pc
	 * @param category
	 * @return
	 */
	public static String getCategoryName(TemplateController pc, CategoryVO category) {
		String name = null;
		try {
			String lang = pc.getLocale().getLanguage();
			String fallbackLang = LanguageDeliveryController.getLanguageDeliveryController().getMasterLanguageForRepository(pc.getDatabase(), pc.getRepositoryId()).getLanguageCode();
			name = category.getLocalizedDisplayName(lang, fallbackLang);
		} catch (Exception e) {
			// Any failure in finding the locale, the repository master language or the localized
			// name falls back to the plain name.
			name = category.getName();
		}
		return name;
	}

	/**
	 * Get category.
	 * 
	 * @param id
	 * @return
	 */
	public static CategoryVO getCategory(Integer id) {
		CategoryVO category = null;		
		try {
			// Every exception, including an unknown id, gives null, so callers must handle null.
			category = CategoryController.getController().findById(id);
		} catch (Exception ignore) {
			
		}
		return category;
	}
	
	/**
	 * Get category from request parameter.
	 * 
	 * @param request
	 * @param parameterName
	 * @return
	 */
	public static CategoryVO getCategory(ServletRequest request, String parameterName) {
		Integer catIndex;
		try {
			// Integer.valueOf(null) also throws NumberFormatException, so a missing parameter
			// returns null just like a non-numeric one.
			catIndex = Integer.valueOf(request.getParameter(parameterName));
		} catch (NumberFormatException missingOrNotANumber) {
			return null;
		}
		return getCategory(catIndex);
	}

	/**
	 * Get the id of a category (attribute of content) whose name is
	 * <code>attributeName</code> and is a property of <code>contentTypeDefinitionVO</code>.
	 * @param attributeName name of the category attribute
	 * @param contentTypeDefinitionVO definition of content type
	 * @return id of the category or <code>null</code> if no category with
	 * given name exist.
	 */
	public static Integer getCategoryId(String attributeName, ContentTypeDefinitionVO contentTypeDefinitionVO) {
		
		List<CategoryAttribute> categories = ContentTypeDefinitionController.getController().getDefinedCategoryKeys(contentTypeDefinitionVO.getSchemaValue());
		for (CategoryAttribute category: categories) {
			// Matches on the attribute's value, case-sensitively; the first match wins.
			if(category.getValue().equals(attributeName)) {
				return category.getCategoryId();
			}
		}
		return null;
	}

	/**
	 * Find all categories for content
	 * @param pc context
	 * @param content which has a category attribute
	 * @param propertyName the name of category attribute
	 * @return list of category attributes, i.e. a list of categories with no depth
	 */
	public static List<CategoryVO> getAssignedCategories(TemplateController pc, ContentVO content, String propertyName) {
		return pc.getAssignedCategories(content.getId(), propertyName, pc.getLanguageId(), true);
	}
	
	/**
	 * Find contents that have category.
	 * 
	 * @param pc
	 * @param contents
	 * @param attributeName name of the category attribute
	 * @param uncategorized if <code>true</code> return all contents without this category attribute
	 * @return list of contents
	 */
	public static List<ContentVO> getCategorized(TemplateController pc, List<ContentVO> contents, String attributeName, boolean uncategorized) {
		List<ContentVO> results = new ArrayList<ContentVO>();
		Iterator<ContentVO> i = contents.iterator();
		while (i.hasNext()) {
			ContentVO content = i.next();
			List<CategoryVO> categories = getAssignedCategories(pc, content, attributeName);
			// With uncategorized false, contents with at least one category are kept; with it
			// true, only contents with none are kept.
			if ((!uncategorized ^ (categories.size() == 0))) {
				results.add(content);
			}
		}
		return results;
	}
	
	/**
	 * Sort according to relative order in description.
	 * 
	 * Each category can have an optional markup in description to say which value they have for sorting.
	 * e.g. <code>sort=1</code> for the logical position as number one 
	 * 
	 * @param categories
	 */
	public static void sortByDescription(List<CategoryVO> categories) {
		Comparator<CategoryVO> sortInDescComparator = new Comparator<CategoryVO>() {
			private int getSortValue(CategoryVO cat) {
				String desc = cat.getDescription();
				// Tokens are split on whitespace and the first valid "sort=" token is used, e.g.
				// "Main sort=3" gives 3. Without one the value stays -1, so unmarked categories
				// sort before "sort=0" and up.
				String[] parts = desc.split("\\s"); 
				int sort = -1;
				for (int i = 0; i < parts.length && sort == -1; i++) {
					if (parts[i].startsWith(SORT_PREFIX)) {
						try {
							String value = parts[i].substring(SORT_PREFIX.length());
							sort = Integer.valueOf(value);
						} catch (NumberFormatException nfe) {
							// Ignore.
						}
					}
				}
				return sort;
			}
			public int compare(CategoryVO cat0, CategoryVO cat1) {
				// Ascending by sort value; Collections.sort is stable, so equal values keep their
				// input order.
				return getSortValue(cat0) - getSortValue(cat1);
			}
		};
		// Sorts the given list in place.
		Collections.sort(categories, sortInDescComparator);
	}
	
	/**
	 * Get children
	 * @param categoryId parent 
	 * @return categories without i18n
	 */
	public static List<CategoryVO> getChildren(Integer categoryId) {
		try {
			return CategoryController.getController().findByParent(categoryId);			
		} catch (Exception e) {
			// On any failure the result is an empty, modifiable list, never null.
			return new ArrayList<CategoryVO>();
		}
	}
	
}
