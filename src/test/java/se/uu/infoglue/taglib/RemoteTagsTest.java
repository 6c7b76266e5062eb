package se.uu.infoglue.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.uu.infoglue.HostPages.error;
import static se.uu.infoglue.HostPages.get;
import static se.uu.infoglue.RemoteSources.pdf;
import static se.uu.infoglue.RemoteSources.serve;
import static se.uu.infoglue.RemoteSources.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Test;

import se.uu.infoglue.RemoteSources;

public class RemoteTagsTest {
    private static final String SWEDISH = "Uppsala universitet har en lang tradition av forskning och utbildning. Studenterna kan"
            + " läsa kurser inom manga olika amnen och det finns goda möjligheter att studera utomlands under sin tid vid universitetet.";
    private static final String ENGLISH = "Uppsala University has a long tradition of research and education. The students can"
            + " take courses in many different subjects and there are good opportunities to study abroad during their time there.";
    private static final String NEWS = "<document_list><list_properties><num_documents>2</num_documents><num_hits>7</num_hits>"
            + "</list_properties>" + news(11, "Nobelpris", "5", "2026-10-08") + news(12, "Ny rektor", "5,6", "2026-11-01")
            + "</document_list>";

    private static String news(int id, String headline, String areas, String date) {
        return "<document><id>" + id + "</id><type>1</type><areas>" + areas + "</areas><lang>sv</lang><headline>" + headline
                + "</headline><publish_date>" + date + "</publish_date><publish_time>09:00:00</publish_time>"
                + "<intro>Intro " + id + "</intro></document>";
    }

    private static String encoded(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    @Test
    public void json2JavaFollowsRedirectsAndReportsFailures() throws Exception {
        serve("/data.json", "{\"name\":\"Uppsala\",\"list\":[1,2]}");
        serve("/moved", 302, "/data.json".getBytes());
        assertEquals("{name=Uppsala, list=[1, 2]}|null|200", get("/t/json.jsp?u=" + encoded(url("/moved"))));
        assertTrue(get("/t/json.jsp?u=" + encoded(url("/missing"))).matches("null\\|java.io.FileNotFoundException: .*\\|404"));
    }

    @Test
    public void xmlToJson() throws Exception {
        serve("/data.xml", "<root><name>Uppsala</name><founded>1477</founded></root>");
        assertEquals("{\"name\":\"Uppsala\",\"founded\":\"1477\"}", get("/t/xmlToJson.jsp?u=" + encoded(url("/data.xml"))));
    }

    @Test
    public void rssParser() throws Exception {
        serve("/feed.rss", "<rss version=\"2.0\"><channel><title>UU news</title><link>http://www.uu.example/</link>"
                + "<description>News</description><item><title>One</title><link>http://www.uu.example/1</link></item>"
                + "</channel></rss>");
        assertEquals("UU news|http://www.uu.example/1", get("/t/rss.jsp?u=" + encoded(url("/feed.rss"))));
    }

    @Test
    public void uuNewsListsSearchesArchivesAndFallsBackOnTheCache() throws Exception {
        RemoteSources.proxyHttp(true);
        serve("/nsearch.php", NEWS);
        serve("/nshow.php", "<document><byline>Anna Smith</byline></document>");
        String[] page = get("/t/news.jsp?types=1&areas=5&authors=yes").replaceAll("\\s*\n\\s*", "").split("\\|");
        assertTrue(page[0], page[0].startsWith("<ul><li><a href=\"/news.jsp?id=12&amp;area=5,6&amp;typ=1&amp;na=&amp;lang=sv\">"
                + "<span class=\"news-title\">Ny rektor</span><span class=\"date\">2026-11-01</span>"
                + "<span class=\"author\">Anna Smith</span><p class=\"intro\">Intro 12</p></a></li><li><a href=\"/news.jsp?id=11"));
        assertEquals("7", page[1]);
        assertEquals("2", page[2]);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + ",2025,2024", page[3]);
        assertTrue(page[4], page[4].contains("<item><title>Ny rektor</title><pubDate>2026-11-01T09:00:00Z</pubDate>"
                + "<link>/news.jsp&#63;id=12&amp;typ=1&amp;area=5&amp;lang=sv</link>"));
        assertTrue(RemoteSources.REQUESTS.stream().anyMatch(r -> r.contains("/nsearch.php?&nr=10&a=5&lng=sv&t=1&txt=100")));

        serve("/nsearch.php#search", NEWS.replace("Nobelpris", "Forskningsnytt"));
        assertTrue(get("/t/news.jsp?types=1&areas=5&q=forskning").contains("Forskningsnytt"));
        serve("/asearch.php", NEWS.replace("Nobelpris", "Gammal nyhet"));
        assertTrue(get("/t/news.jsp?types=100").contains("Gammal nyhet"));

        get("/t/news.jsp?types=1&areas=5");
        serve("/nsearch.php", NEWS.replace("Ny rektor", "Nytt campus"));
        get("/t/news.jsp?types=1&areas=7");
        RemoteSources.proxyHttp(false);
        try {
            assertTrue(get("/t/news.jsp?types=1&areas=5").replaceAll("\\s", "").startsWith("<ul><li><ahref=\"/news.jsp?id=12"
                    + "&amp;area=5,6&amp;typ=1&amp;na=&amp;lang=sv\"><spanclass=\"news-title\">Nyrektor"));
            assertTrue(get("/t/news.jsp?types=1&areas=7").contains("Nytt campus"));
            assertTrue(error("/t/news.jsp?types=1&areas=9").contains("Could not get news from remote service"));
        } finally {
            RemoteSources.proxyHttp(true);
        }
    }

    @Test
    public void assetLanguageOfPdfsAndOtherDocuments() throws Exception {
        serve("/digitalAssets/short.pdf", 200, pdf(SWEDISH, 1));
        serve("/digitalAssets/long.pdf", 200, pdf(ENGLISH, 12));
        serve("/digitalAssets/notes.txt", ENGLISH);
        assertEquals("sv", get("/t/assetLanguage.jsp?u=" + encoded(url("/digitalAssets/short.pdf"))));
        assertEquals("en", get("/t/assetLanguage.jsp?u=" + encoded(url("/digitalAssets/long.pdf"))));
        assertEquals("en", get("/t/assetLanguage.jsp?u=" + encoded(url("/digitalAssets/notes.txt"))));
    }

    @Test
    public void docReaderLinksAfterAllowedAssetsOnly() throws Exception {
        serve("/digitalAssets/rapport.pdf", 200, pdf(SWEDISH, 1));
        serve("/digitalAssets/report.pdf", 200, pdf(ENGLISH, 1));
        String assets = url("/digitalAssets/").replace("localhost", "127.0.0.1");
        serve("/digitalAssets/notes.txt", ENGLISH);
        String html = "<p><a href=\"" + assets + "rapport.pdf\">Rapport</a><a href=\"" + assets + "report.pdf\">Report</a>"
                + "<a href=\"" + assets + "notes.txt\">Notes</a><a href=\"/files/other.pdf\">Other</a></p>";
        String page = get("/t/docReader.jsp?html=" + encoded(html));
        assertEquals(page, 4, page.split("class=\"docreaderlink\"").length);
        assertTrue(page, page.contains("lang=en_uk&url=" + assets + "notes.txt"));
        assertTrue(page, page.contains("lang=sv_se&url=" + assets + "rapport.pdf"));
        assertTrue(page, page.contains("lang=en_uk&url=" + assets + "report.pdf"));
        assertTrue(page, page.contains("title=\"Öppna detta dokument med ReadSpeaker docReader\""));
        assertFalse(page, page.contains("url=/files/other.pdf"));
        // a page language without a title of its own: the English title
        page = get("/t/docReader.jsp?languageId=3&html=" + encoded(html));
        assertTrue(page, page.contains("title=\"Open this document with ReadSpeaker docReader\""));
    }
}
