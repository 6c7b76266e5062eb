// Stand-in for InfoGlue (the host CMS, not served): its categories, held in memory
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.infoglue.cms.entities.management.CategoryVO;
import org.infoglue.cms.exception.SystemException;

public class CategoryController {
    private static final CategoryController CONTROLLER = new CategoryController();
    private final Map<Integer, CategoryVO> categories = new LinkedHashMap<Integer, CategoryVO>();

    public static CategoryController getController() {
        return CONTROLLER;
    }

    public void add(CategoryVO categoryVO) {
        categories.put(categoryVO.getId(), categoryVO);
    }

    public CategoryVO findById(Integer categoryId) throws SystemException {
        CategoryVO categoryVO = categories.get(categoryId);
        if (categoryVO == null) {
            throw new SystemException("No category with id " + categoryId);
        }
        return categoryVO;
    }

    /** The children of the category, in the order they were added. */
    public List<CategoryVO> findByParent(Integer parentId) {
        List<CategoryVO> children = new ArrayList<CategoryVO>();
        for (CategoryVO categoryVO : categories.values()) {
            if (parentId.equals(categoryVO.getParentId())) {
                children.add(categoryVO);
            }
        }
        return children;
    }
}
