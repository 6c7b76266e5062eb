/*
 * Drives the interceptor the way the CMS would, at three interception points, and collects the
 * page URLs it sends to a local search index. Setup starts the host and points the common
 * repository's searchIndexUrl at the local server. It also records publication 1, which holds a
 * site node version and an article content, and registers a page as referencing that article. Each
 * check clears the recorded requests and runs one interception. It then requires every request to
 * be a POST to /index whose url and title are the same URL.
 */
package se.uu.infoglue.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.infoglue.cms.controllers.kernel.impl.simple.PublicationController;
import org.infoglue.cms.controllers.kernel.impl.simple.RegistryController;
import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeController;
import org.infoglue.cms.entities.content.Content;
import org.infoglue.cms.entities.management.InterceptionPointVO;
import org.infoglue.cms.entities.management.InterceptorVO;
import org.infoglue.cms.entities.publishing.PublicationDetailVO;
import org.infoglue.cms.entities.structure.SiteNodeVersion;
import org.infoglue.cms.security.interceptors.InfoGlueInterceptor;
import org.infoglue.deliver.controllers.kernel.impl.simple.RepositoryDeliveryController;
import org.junit.BeforeClass;
import org.junit.Test;

import example.ExampleSite;
import se.uu.infoglue.HostPages;
import se.uu.infoglue.RemoteSources;

/** The interceptor as InfoGlue's CMS calls it; the search index is a local server. */
public class Push2IndexInterceptorTest {
    /**
     * Live address prefix that each expected URL starts with.
     */
    private static final String SITE = "http://www.site.example";

    @BeforeClass
    public static void seed() throws Exception {
        HostPages.port();
        RepositoryDeliveryController.getRepositoryDeliveryController().setExtraProperty(ExampleSite.UU_COMMON,
                "searchIndexUrl", RemoteSources.url("/index"));
        // Publication 1 gets two details, site node version 31 and the article content. The
        // registry reference makes the news page a user of the article, so that page is expected
        // among the URLs too.
        PublicationController.getController().addDetail(1, new PublicationDetailVO(SiteNodeVersion.class.getName(), 31));
        PublicationController.getController().addDetail(1, new PublicationDetailVO(Content.class.getName(), ExampleSite.ARTICLE));
        RegistryController.getController().addReference(ExampleSite.ARTICLE,
                SiteNodeController.getController().getSiteNodeVOWithId(ExampleSite.NEWS));
    }

    private static TreeSet<String> indexed(String interceptionPoint, String key, Integer id) throws Exception {
        // The request list is shared by all tests in the JVM, so it is cleared here to keep only
        // this interception's requests.
        RemoteSources.REQUESTS.clear();
        InfoGlueInterceptor interceptor = (InfoGlueInterceptor) Class
                .forName("se.uu.infoglue.interceptors.Push2IndexInterceptor").getDeclaredConstructor().newInstance();
        interceptor.setInterceptorVO(new InterceptorVO());
        Map<String, Object> extradata = new HashMap<String, Object>();
        extradata.put(key, id);
        interceptor.intercept(ExampleSite.authorizationModule().getAuthorizedInfoGluePrincipal("administrator"),
                new InterceptionPointVO(interceptionPoint), extradata);
        // The TreeSet drops duplicate URLs and sorts them, which is why the expected strings are
        // listed alphabetically.
        TreeSet<String> urls = new TreeSet<String>();
        for (String request : RemoteSources.REQUESTS) {
            // The backreference \1 requires the title to equal the url. A request that does not
            // match fails the test, with the request itself as the message.
            Matcher url = Pattern.compile("^POST /index \\{\"url\":\"([^\"]*)\",\"title\":\"\\1\"").matcher(request);
            assertTrue(request, url.find());
            urls.add(url.group(1));
        }
        return urls;
    }

    @Test
    public void publicationSendsTheLiveUrlsOfItsPagesAndOfThePagesUsingItsContents() throws Exception {
        RemoteSources.serve("/index", "indexed");
        assertEquals("[" + SITE + "/site/, " + SITE + "/site/News, " + SITE + "/site/Nyheter]",
                indexed("Publication.Written", "publicationId", 1).toString());
    }

    @Test
    public void urlsTheIndexRefusesAreListedInThePublicationsLog() throws Exception {
        // The index refuses with 500 for this test only. The finally block restores the normal
        // answer, because later tests share the same server.
        RemoteSources.serve("/index", 500, "down".getBytes());
        try {
            indexed("Publication.Written", "publicationId", 1);
        } finally {
            RemoteSources.serve("/index", "indexed");
        }
        // The log file is named by the current hour, so the check expects the interception and the
        // read to fall within the same hour.
        File log = new File(ExampleSite.dataFolder(), "logs/Publications_"
                + new SimpleDateFormat("yyyy-MM-dd-HH").format(new Date()) + ".txt");
        String listed = new String(Files.readAllBytes(log.toPath()));
        // Each refused URL is expected on a line of its own, ending in a newline.
        assertTrue(listed, listed.contains(SITE + "/site/Nyheter\n") && listed.contains(SITE + "/site/\n"));
    }

    @Test
    public void repositoryUpdateSendsEveryPageOfTheRepository() throws Exception {
        // The whole set of pages expected for the repository, sorted by the TreeSet, starting with
        // the root /site/.
        assertEquals("[" + SITE + "/site/, " + SITE + "/site/About, " + SITE + "/site/About/Staff, " + SITE + "/site/Dolt, "
                + SITE + "/site/Hidden, " + SITE + "/site/News, " + SITE + "/site/News/Archive, " + SITE + "/site/Nyheter, "
                + SITE + "/site/Nyheter/Arkiv, " + SITE + "/site/Om, " + SITE + "/site/Om/Personal]",
                indexed("Repository.UpdateProperties", "repositoryId", ExampleSite.SITE).toString());
    }

    @Test
    public void moveSendsTheMovedPage() throws Exception {
        // Moving one page yields two URLs here, one under About and one under Om.
        assertEquals("[" + SITE + "/site/About/Staff, " + SITE + "/site/Om/Personal]",
                indexed("SiteNodeVersion.MoveSiteNode", "siteNodeId", ExampleSite.STAFF).toString());
    }
}
