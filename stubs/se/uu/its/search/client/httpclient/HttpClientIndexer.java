// Stand-in for the university's search-index client (not served): posts a document as JSON to the index URL
package se.uu.its.search.client.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import se.uu.its.search.client.IndexDocument;
import se.uu.its.search.client.IndexReply;

public class HttpClientIndexer {
    private final String indexUrl;

    public HttpClientIndexer(String indexUrl) {
        this.indexUrl = indexUrl;
    }

    /** Sends the document; the reply is OK on a 2xx answer and carries the answer's body, or the failure. */
    public IndexReply indexDocument(IndexDocument doc) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("url", doc.getUrl());
        fields.put("title", doc.getTitle());
        fields.put("content", doc.getContent());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(indexUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new ObjectMapper().writeValueAsString(fields).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream answer = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (answer != null) {
                try (InputStream in = answer) {
                    in.transferTo(body);
                }
            }
            return new IndexReply(status / 100 == 2, body.toString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new IndexReply(false, e.toString());
        }
    }
}
