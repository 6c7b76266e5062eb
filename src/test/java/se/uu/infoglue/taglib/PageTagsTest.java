package se.uu.infoglue.taglib;

import static org.junit.Assert.assertEquals;
import static se.uu.infoglue.HostPages.get;

import org.junit.Test;

public class PageTagsTest {

    @Test
    public void titleAccumulatesWithSeparatorAndOverwrites() throws Exception {
        assertEquals("Start | News;Only", get("/t/title.jsp"));
    }

    @Test
    public void headerIsH1OnlyForTheFirstHeader() throws Exception {
        assertEquals("<h1>First</h1><h2>Second</h2>", get("/t/header.jsp"));
    }

    @Test
    public void inheritedComponentsAndInheritingOrMissingSlotsSetNoTitleAndGetH2() throws Exception {
        // 4: inherited; 3: in the inheriting slot sidebar; 5: in a slot its parent lacks
        for (int component : new int[] {4, 3, 5}) {
            assertEquals(";", get("/t/title.jsp?component=" + component));
            assertEquals("<h2>First</h2><h2>Second</h2>", get("/t/header.jsp?component=" + component));
        }
    }

    @Test
    public void metaTagsAreDeduplicatedSortedAndEscaped() throws Exception {
        assertEquals("<meta name=\"a\" content=\"x&quot;&lt;y\" lang=\"sv\"/>\n<meta name=\"b\" content=\"2\"/>",
                get("/t/meta.jsp"));
    }

    @Test
    public void scriptsAccumulateOnceEachUnlessRenderedNow() throws Exception {
        String page = get("/t/js.jsp");
        String[] parts = page.split("\\|");
        assertEquals("<script type=\"text/javascript\" src=\"/now.js\"></script>", parts[0].trim());
        assertEquals(1, parts[1].split("src=\"/a.js\"").length - 1);
        assertEquals(true, parts[1].contains("try {\n  go();\n} catch (e) {"));
    }

    @Test
    public void uniqueIdNamesTheComponentAndItsSlotPosition() throws Exception {
        assertEquals("component_2_0", get("/t/uniqueId.jsp"));
        assertEquals("component_3_1", get("/t/uniqueId.jsp?component=3"));
        assertEquals("component_1_noslot", get("/t/uniqueId.jsp?component=1"));
    }

    @Test
    public void componentWrapsTheBodyAndSetsItsId() throws Exception {
        assertEquals("<div class=\"hej\">in component_2</div>", get("/t/component.jsp"));
    }

    @Test
    public void lastModifiedIsTheNewestUsedVersionSkippingTemplatesAndConfigurations() throws Exception {
        assertEquals("5 mars 2024 10:30", get("/t/lastModified.jsp"));
        assertEquals("1 February 2024 08:00", get("/t/lastModified.jsp?languageId=2"));
    }
}
