package se.uu.infoglue.util;

import static org.junit.Assert.assertEquals;

import org.infoglue.cms.controllers.kernel.impl.simple.CastorDatabaseService;
import org.junit.Test;

import example.ExampleSite;
import se.uu.infoglue.HostPages;

public class UrlGeneratorTest {

    @Test
    public void composePageUrlIsTheNavigationPathInTheLanguage() throws Exception {
        HostPages.port();
        UrlGenerator generator = new UrlGenerator();
        // The path is built from navigation titles in the requested language, so Swedish and
        // English give different paths.
        assertEquals("/Om/Personal", generator.composePageUrl(CastorDatabaseService.getDatabase(), null, ExampleSite.STAFF,
                ExampleSite.SV, null));
        assertEquals("/About/Staff", generator.composePageUrl(CastorDatabaseService.getDatabase(), null, ExampleSite.STAFF,
                ExampleSite.EN, 0));
        // An unknown site node gives the empty string, not an exception.
        assertEquals("", generator.composePageUrl(CastorDatabaseService.getDatabase(), null, -1, ExampleSite.SV, null));
    }
}
