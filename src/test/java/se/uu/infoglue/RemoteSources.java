package se.uu.infoglue;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import com.sun.net.httpserver.HttpServer;

/**
 * The remote HTTP sources of the tests (news service, JSON, XML, RSS, assets, area list, search index): a local
 * server answering each path with what a test put there. It also serves as the HTTP proxy for the news service,
 * whose host the code names. Every request is recorded.
 */
public final class RemoteSources {
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();
    private static final Map<String, Object[]> ANSWERS = new ConcurrentHashMap<String, Object[]>();
    private static HttpServer server;

    private RemoteSources() {
    }

    /** Answers GET and POST of the path (with "#search": of a query with scode) with the status and body. */
    public static void serve(String path, int status, byte[] body) {
        ANSWERS.put(path, new Object[] {status, body});
    }

    public static void serve(String path, String body) {
        serve(path, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    public static synchronized String url(String path) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String requested = exchange.getRequestURI().getPath();
                Object[] answer = ANSWERS.get(requested + (query != null && query.contains("scode=") ? "#search" : ""));
                if (answer == null) {
                    answer = ANSWERS.getOrDefault(requested, new Object[] {404, new byte[0]});
                }
                byte[] body = (byte[]) answer[1];
                if ((Integer) answer[0] / 100 == 3) {
                    exchange.getResponseHeaders().add("Location", new String(body, StandardCharsets.UTF_8));
                }
                exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** Makes the JVM reach plain HTTP hosts other than localhost through this server, or through a closed port. */
    public static void proxyHttp(boolean reachable) throws Exception {
        url("/");
        int port = server.getAddress().getPort();
        if (!reachable) {
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A PDF with the text on each of its pages. */
    public static byte[] pdf(String text, int pages) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage();
                document.addPage(page);
                PDPageContentStream stream = new PDPageContentStream(document, page);
                stream.beginText();
                stream.setFont(PDType1Font.HELVETICA, 10);
                stream.moveTextPositionByAmount(20, 700);
                stream.drawString(text);
                stream.endText();
                stream.close();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }
}
