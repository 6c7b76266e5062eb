package se.uu.infoglue.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

    @Test
    public void readableFileSize() {
        // Units step by 1024: 1536 B is 1.5 KB, 3<<20 is 3 MB and 5<<29 is 2.5 GB. The pattern
        // "0.#" drops a zero fraction, so the result is "3MB", not "3.0MB".
        assertEquals("500B", Util.getReadableFileSize(500, "0.#"));
        assertEquals("1.5KB", Util.getReadableFileSize(1536, "0.#"));
        assertEquals("3MB", Util.getReadableFileSize(3L << 20, "0.#"));
        assertEquals("2.5GB", Util.getReadableFileSize(5L << 29, "0.#"));
    }

    @Test
    public void queryStringFieldsSeparatedByAmpersandOrEntity() {
        // "&amp;" separates fields just as '&' does.
        assertEquals("{a=1, b=2}", Util.getQueryStringFields("/page?a=1&amp;b=2").toString());
        // A value keeps everything after the first '=', and a field without '=' is dropped.
        assertEquals("{a=1, b=x=y}", Util.getQueryStringFields("/page?a=1&b=x=y&c").toString());
        assertEquals("{}", Util.getQueryStringFields("/page").toString());
    }

    @Test
    public void cssClassOfContentType() {
        assertEquals("pdf", Util.getAssetClass("application/pdf"));
        assertEquals("word", Util.getAssetClass("application/msword"));
        assertEquals("ppt", Util.getAssetClass("application/vnd.ms-powerpoint"));
        assertEquals("word", Util.getAssetClass("application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
        assertEquals("ppt", Util.getAssetClass("application/vnd.openxmlformats-officedocument.presentationml.presentation"));
        assertEquals("image", Util.getAssetClass("image/png"));
        // An unknown or null type falls back to "document".
        assertEquals("document", Util.getAssetClass(null));
    }
}
