package se.uu.infoglue.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.uu.infoglue.HostPages.error;
import static se.uu.infoglue.HostPages.get;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class TextTagsTest {

    @Test
    public void stringLength() throws Exception {
        assertEquals("7", get("/t/length.jsp?s=Uppsala"));
    }

    @Test
    public void stringContains() throws Exception {
        assertEquals("true", get("/t/contains.jsp?s=Uppsala"));
        assertEquals("false", get("/t/contains.jsp?s=Lund"));
    }

    @Test
    public void stringSplitOnRegex() throws Exception {
        assertEquals("a|b|c", get("/t/split.jsp"));
    }

    @Test
    public void stringSubStringWithAndWithoutEnd() throws Exception {
        // "Uppsala" from index 1 to 4 gives "pps". Without an end, or with an end past the length,
        // the substring runs to the end of the string.
        assertEquals("pps", get("/t/substring.jsp?end=4"));
        assertEquals("ppsala", get("/t/substring.jsp"));
        assertEquals("ppsala", get("/t/substring.jsp?end=40"));
    }

    @Test
    public void parseDateRfc822AndRfc3339() throws Exception {
        // Milliseconds since the epoch, UTC.
        assertEquals("1168945829000", get("/t/parseDate.jsp?d=Tue,%2016%20Jan%202007%2011:10:29%20GMT"));
        // The offset is applied: 10:21:21+01:00 is 09:21:21Z.
        assertEquals("1229678481000", get("/t/parseDate.jsp?d=2008-12-19T10:21:21%2B01:00"));
        assertEquals("1229826376000", get("/t/parseDate.jsp?d=2008-12-21T02:26:16Z"));
        // two-digit years and microseconds
        assertEquals("1168945829000", get("/t/parseDate.jsp?d=Tue,%2016%20Jan%2007%2011:10:29%20GMT"));
        // Only milliseconds are kept: .775774 becomes 775.
        assertEquals("1201555865775", get("/t/parseDate.jsp?d=2008-01-28T21:31:05.775774Z"));
        // 21:41:21.775+01:00 is 20:41:21.775Z, which is 40800775 ms after the value two lines up.
        assertEquals("1229719281775", get("/t/parseDate.jsp?d=2008-12-19T21:41:21.775774%2B01:00"));
    }

    @Test
    public void findAndReplaceEachMatchWithTheBody() throws Exception {
        assertEquals("Room #101, #202", get("/t/findAndReplace.jsp"));
    }

    @Test
    public void pagerLinksAroundTheCurrentPage() throws Exception {
        // Offsets step by 10 here. Offset 20 is page 3, '<' goes back to offset 10, and '>>' goes
        // to offset 40, page 5, the last.
        String pager = get("/t/pager.jsp?a=1&offset=20");
        assertTrue(pager, pager.contains("<span class=\"pagerCurrent\">3</span>"));
        // The other parameters are kept, offset is replaced, and '&' is not escaped inside the
        // href.
        assertTrue(pager, pager.contains("href=\"?a=1&offset=10\">&lt;</a>"));
        assertTrue(pager, pager.contains("href=\"?a=1&offset=40\">&gt;&gt;</a>"));
        assertTrue(pager, pager.contains(">5</a></div>"));
        // a repeated parameter keeps all its values
        pager = get("/t/pager.jsp?a=1&a=2&offset=20");
        assertTrue(pager, pager.contains("href=\"?a=1&a=2&offset=10\">&lt;</a>"));
    }

    @Test
    public void queryParserDecodesUtf8AndIso88591() throws Exception {
        // %C3%85 is Å in UTF-8, and a lone %C5 is Å in ISO-8859-1. The map's values are printed
        // HTML-escaped.
        assertEquals("Åsa|{name=Åsa}", get("/t/queryParser.jsp?name=%C3%85sa"));
        assertEquals("Åsa|{name=Åsa, x=&lt;b&gt;}", get("/t/queryParser.jsp?name=%C5sa&x=%3Cb%3E"));
        // lower-case letters in ISO-8859-1; UTF-8 sequences that start with C5 or C4
        assertEquals("åsa|{name=åsa}", get("/t/queryParser.jsp?name=%E5sa"));
        assertEquals("Łódź|{name=Łódź}", get("/t/queryParser.jsp?name=%C5%81%C3%B3d%C5%BA"));
    }

    @Test
    public void wrapRemovesLeadingWhitespaceAndLogsBodyExceptions() throws Exception {
        assertEquals("first\nsecond", get("/t/wrap.jsp"));
        StringWriter log = new StringWriter();
        // Log4j loggers are global, so this appender stays attached for the rest of the run.
        Logger.getLogger(WrapTag.class).addAppender(new WriterAppender(new SimpleLayout(), log));
        get("/t/wrap.jsp?fail=1");
        // Only the start of the URL is matched because the port is not fixed.
        assertTrue(log.toString(), log.toString().contains("Context: test\nURL: http://localhost:"));
        assertTrue(log.toString(), log.toString().contains("/t/wrap.jsp?fail=1"));
    }

    @Test
    public void missingOrInvalidArgumentsAreJspExceptions() throws Exception {
        assertTrue(error("/t/errors.jsp?t=parseDate").contains("The parameter date is mandatory."));
        assertTrue(error("/t/errors.jsp?t=findAndReplace").contains("All parameters are mandatory."));
        assertTrue(error("/t/errors.jsp?t=pager").contains("Invalid arguments"));
    }
}
