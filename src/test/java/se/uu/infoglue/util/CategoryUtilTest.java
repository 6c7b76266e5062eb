package se.uu.infoglue.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletRequest;

import org.infoglue.cms.controllers.kernel.impl.simple.ContentController;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentTypeDefinitionController;
import org.infoglue.cms.entities.content.ContentVO;
import org.infoglue.cms.entities.management.CategoryVO;
import org.infoglue.deliver.controllers.kernel.impl.simple.TemplateController;
import org.junit.Test;

import example.ExampleSite;
import se.uu.infoglue.HostPages;

public class CategoryUtilTest {

    /**
     * Builds a TemplateController on the example start page in the given language. Tests that
     * discard the result call this only for what port() and the constructor set up.
     */
    static TemplateController page(Integer languageId) throws Exception {
        HostPages.port();
        return new TemplateController(null, ExampleSite.START_PAGE, languageId, null, null);
    }

    private static String names(List<CategoryVO> categories) {
        return categories.stream().map(CategoryVO::getName).collect(Collectors.toList()).toString();
    }

    @Test
    public void localizedNameWithTheMasterLanguageAsFallback() throws Exception {
        assertEquals("Physics", CategoryUtil.getCategoryName(page(ExampleSite.EN), CategoryUtil.getCategory(2)));
        // Biology has no English name, so the Swedish one is returned.
        assertEquals("Biologi", CategoryUtil.getCategoryName(page(ExampleSite.EN), CategoryUtil.getCategory(3)));
    }

    @Test
    public void categoryByIdOrRequestParameter() throws Exception {
        page(ExampleSite.SV);
        // Every call on this proxy reads args[0], so a method without arguments would throw. Only
        // lookups by name, such as getParameter, work.
        ServletRequest request = (ServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServletRequest.class}, (proxy, method, args) -> "cat".equals(args[0]) ? "4" : null);
        assertEquals("Botany", CategoryUtil.getCategory(request, "cat").getName());
        // An unknown id gives null, not an exception.
        assertNull(CategoryUtil.getCategory(99));
    }

    @Test
    public void categoryIdOfTheContentTypesCategoryAttribute() throws Exception {
        page(ExampleSite.SV);
        ContentTypeDefinitionController types = ContentTypeDefinitionController.getController();
        assertEquals(Integer.valueOf(1), CategoryUtil.getCategoryId("Subject", types.getContentTypeDefinitionVOWithName("Article")));
        // Title is an attribute but not a category key.
        assertNull(CategoryUtil.getCategoryId("Title", types.getContentTypeDefinitionVOWithName("Article")));
    }

    @Test
    public void assignedCategorizedAndUncategorizedContents() throws Exception {
        ContentVO article = ContentController.getContentController().getContentVOWithId(ExampleSite.ARTICLE);
        ContentVO configuration = ContentController.getContentController().getContentVOWithId(ExampleSite.CONFIGURATION);
        // The same article has two Subject categories in Swedish but only one in English, so the
        // assignments follow the page language.
        assertEquals("[Physics, Biology]", names(CategoryUtil.getAssignedCategories(page(ExampleSite.SV), article, "Subject")));
        assertEquals("[Physics]", names(CategoryUtil.getAssignedCategories(page(ExampleSite.EN), article, "Subject")));
        List<ContentVO> contents = Arrays.asList(article, configuration);
        // False keeps the contents that have a category in the attribute, and true keeps those
        // that have none.
        assertEquals(Arrays.asList(article), CategoryUtil.getCategorized(page(ExampleSite.SV), contents, "Subject", false));
        assertEquals(Arrays.asList(configuration), CategoryUtil.getCategorized(page(ExampleSite.SV), contents, "Subject", true));
    }

    @Test
    public void sortByDescriptionAndChildren() throws Exception {
        page(ExampleSite.SV);
        // Copied, because sortByDescription sorts the list it is given in place.
        List<CategoryVO> categories = new ArrayList<CategoryVO>(CategoryUtil.getChildren(1));
        assertEquals("[Physics, Biology]", names(categories));
        CategoryUtil.sortByDescription(categories);
        assertEquals("[Biology, Physics]", names(categories));
        assertEquals("[Botany, Zoology]", names(CategoryUtil.getChildren(3)));
        // A null parent gives an empty list rather than an exception.
        assertEquals("[]", names(CategoryUtil.getChildren(null)));
    }
}
