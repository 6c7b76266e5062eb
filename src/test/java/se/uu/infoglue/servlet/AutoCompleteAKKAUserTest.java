/*
 * Checks the autocomplete servlet on the host: users whose name or email starts with the query
 * come back as a sorted JSON list, and the two-letter query gets an empty body.
 */
package se.uu.infoglue.servlet;

import static org.junit.Assert.assertEquals;
import static se.uu.infoglue.HostPages.get;

import org.junit.Test;

public class AutoCompleteAKKAUserTest {

    @Test
    public void namesAndMailsStartingWithTheQuerySorted() throws Exception {
        assertEquals("[\"Anna Smith <anna.smith@uu.example>\", \"Anneli Ek <anneli.ek@uu.example>\"]",
                get("/AutoCompleteAKKAUser?query=ann"));
        assertEquals("[\"Jane Doe <jane.doe@uu.example>\"]", get("/AutoCompleteAKKAUser?query=jd@*"));
        assertEquals("", get("/AutoCompleteAKKAUser?query=an"));
    }
}
