/*
 * Fetches pages from the example host for tests and checks each response status before returning
 * the trimmed body. The host is started on first use, with the test webapp folder ahead of
 * example/webapp.
 */
package se.uu.infoglue;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import example.ExampleHost;

/** Pages rendered by the example host, which serves src/test/webapp besides example/webapp. */
public final class HostPages {
    private HostPages() {
    }

    public static String get(String path) throws Exception {
        return request(path, 200);
    }

    /** The error page of a request that fails in the template. */
    public static String error(String path) throws Exception {
        return request(path, 500);
    }

    public static int port() throws Exception {
        // Port 0 lets the system pick a free port. The host starts only once per JVM, so later
        // calls reuse the running host and its port, whatever folders they pass.
        ExampleHost.start(0, "src/test/webapp", "example/webapp");
        return ExampleHost.port();
    }

    private static String request(String path, int expectedStatus) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port() + path).openConnection();
        int status = connection.getResponseCode();
        // Statuses of 400 and above are read from the error stream, because getInputStream throws
        // for them; this is how a 500 error page can still be returned.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            // The message carries the path and body, so a failed assertion shows what the host
            // answered.
            assertEquals(path + "\n" + body, expectedStatus, status);
            return body;
        }
    }
}
