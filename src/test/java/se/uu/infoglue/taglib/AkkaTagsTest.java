package se.uu.infoglue.taglib;

import static org.junit.Assert.assertEquals;
import static se.uu.infoglue.HostPages.get;

import org.junit.Test;

/** The page is requested as jdoe, signed in through the authorization module. */
public class AkkaTagsTest {

    @Test
    public void akkaStatusAndMarkingItOffline() throws Exception {
        assertEquals("true", get("/t/akkaStatus.jsp?user=jdoe"));
        try {
            assertEquals("truefalse", get("/t/akkaStatus.jsp?user=jdoe&off=1"));
        } finally {
            Thread.sleep(2100);
        }
    }

    @Test
    public void pageResponsibleByEmailElseTheLastModifier() throws Exception {
        assertEquals("Anna Smith,1002", get("/t/pageResponsible.jsp?user=jdoe&email=Anna.Smith@uu.example"));
        assertEquals("Jane Doe,1001", get("/t/pageResponsible.jsp?user=jdoe&email=nobody@uu.example"));
    }
}
