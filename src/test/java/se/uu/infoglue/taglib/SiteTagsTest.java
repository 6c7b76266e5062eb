package se.uu.infoglue.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.uu.infoglue.HostPages.error;
import static se.uu.infoglue.HostPages.get;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.infoglue.cms.controllers.kernel.impl.simple.ContentVersionController;
import org.infoglue.cms.entities.content.ContentVersionVO;
import org.junit.Test;

/**
 * Each test renders a JSP under /t/ and compares its exact output, so a change in the tags'
 * spacing, quoting or escaping breaks these tests.
 */
public class SiteTagsTest {

    @Test
    public void category() throws Exception {
        assertEquals("Biology", get("/t/category.jsp?id=3"));
    }

    @Test
    public void categoryTreeSortedLocalizedWithActiveItemAndLeafLinks() throws Exception {
        // Whitespace is stripped so only markup and text are compared; that is why the expected
        // string reads "ulclass" and "liclass".
        String tree = get("/t/categoryTree.jsp").replaceAll("\\s+", "");
        // Only the categories without children get a link (cat=5, 4 and 2). The li of category 4
        // carries class 'on'.
        assertEquals("<ulclass='level1'><liclass=''><spanclass=''>Biologi</span><ulclass='level2'>"
                + "<liclass=''><spanclass=''><aclass=''href='/list.jsp?cat=5'>Zoologi</a></span></li>"
                + "<liclass='on'><spanclass=''><aclass=''href='/list.jsp?cat=4'>Botanik</a></span></li></ul></li>"
                + "<liclass=''><spanclass=''><aclass=''href='/list.jsp?cat=2'>Fysik</a></span></li></ul>", tree);
        // Biology has no English name: the master language's name is used
        assertTrue(get("/t/categoryTree.jsp?languageId=2").contains(">Biologi<"));
        // Botany has its own English name, so no fallback applies to it.
        assertTrue(get("/t/categoryTree.jsp?languageId=2").contains(">Botany</a>"));
    }

    @Test
    public void configPropertiesPropertyAndMatch() throws Exception {
        assertEquals("10|blue|true|false", get("/t/config.jsp"));
    }

    @Test
    public void contentIdFromPath() throws Exception {
        assertEquals("103|null", get("/t/contentId.jsp?p=Articles/Welcome"));
    }

    @Test
    public void siteNodeFromPathOfNavigationTitles() throws Exception {
        // The path is made of navigation titles and resolves to site node 12.
        assertEquals("12", get("/t/siteNodeFromPath.jsp?path=/Om/Personal"));
    }

    @Test
    public void boundPagesOfTheComponentProperty() throws Exception {
        // Every name is followed by a comma, including the last.
        assertEquals("Nyheter,Om,", get("/t/boundPages.jsp"));
    }

    @Test
    public void localMenuOpensAlongTheCurrentPageAndLeavesHiddenPagesOut() throws Exception {
        // Node 12 lies under node 11, so the menu opens level 0 at Om and level 1 at Personal.
        String menu = get("/t/localMenu.jsp?siteNodeId=12");
        // An li without a class still keeps the space before '>', which gives two spaces.
        assertTrue(menu, menu.startsWith("<ul class=\"menuLevel0\">\n<li  ><a href=\"/t/localMenu.jsp?siteNodeId=11&amp;languageId=1\">Om</a>"));
        assertTrue(menu, menu.contains("<ul class=\"menuLevel1\">\n<li class=\"active\" ><a href=\"/t/localMenu.jsp?siteNodeId=12&amp;languageId=1\">Personal</a></li>"));
        assertTrue(menu, menu.contains(">Nyheter</a></li>"));
        // Hidden pages are left out of the menu entirely, not just unlinked.
        assertFalse(menu, menu.contains("Arkiv"));
        assertFalse(menu, menu.contains("Dolt"));
        // a title with markup, in a language of its own
        ContentVersionController.getContentVersionController().add(new ContentVersionVO(9001, 212, 3, new Date(),
                Map.of("NavigationTitle", "R&D <b>\"x\"</b>"), new HashMap<String, List<Integer>>()));
        // The version added above stays in the shared in-memory controller for the rest of the
        // test run.
        menu = get("/t/localMenu.jsp?siteNodeId=12&languageId=3");
        // The title is escaped in full, and the link keeps the requested language id.
        assertTrue(menu, menu.contains("&amp;languageId=3\">R&amp;D &lt;b&gt;&quot;x&quot;&lt;/b&gt;</a>"));
    }

    @Test
    public void extraPropertyByNameByIdAndOfTheCurrentRepository() throws Exception {
        assertEquals("10,green,green", get("/t/extraProperty.jsp?p=docReaderPagesOfDocument"));
    }

    @Test
    public void repositoryRoot() throws Exception {
        assertEquals("10", get("/t/repositoryRoot.jsp"));
    }

    @Test
    public void repositoryByNameAndById() throws Exception {
        assertEquals("1,Example site", get("/t/repository.jsp"));
    }

    @Test
    public void authenticationFilter() throws Exception {
        assertEquals("org.infoglue.cms.security.InfoGlueAuthenticationFilter", get("/t/authenticationFilter.jsp"));
    }

    @Test
    public void errorsOfConfigSiteNodeFromPathAndExtraProperty() throws Exception {
        // The messages arrive HTML-escaped, so the quote appears as &apos;.
        assertTrue(error("/t/siteErrors.jsp?t=config").contains("repositoryName&apos; must be specified"));
        assertTrue(error("/t/siteErrors.jsp?t=configPath").contains("could not be found"));
        assertTrue(error("/t/siteErrors.jsp?t=configField").contains("had no Properties field"));
        assertTrue(error("/t/siteErrors.jsp?t=siteNode").contains("Path not found"));
        assertTrue(error("/t/siteErrors.jsp?t=extra").contains("Could not get repository with name Nowhere"));
    }
}
