// Stand-in for InfoGlue (the host CMS, not served): fetches a URL with an HTTP GET, the request parameters in its query string
package org.infoglue.deliver.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpHelper {
    public String getUrlContent(String urlAddress, Map requestProperties, Map requestParameters, String charEncoding,
            int timeout) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Object entry : requestParameters.entrySet()) {
            Map.Entry parameter = (Map.Entry) entry;
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(parameter.getKey()), charEncoding))
                    .append('=').append(URLEncoder.encode(String.valueOf(parameter.getValue()), charEncoding));
        }
        String address = query.length() == 0 ? urlAddress : urlAddress + (urlAddress.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        for (Object entry : requestProperties.entrySet()) {
            Map.Entry property = (Map.Entry) entry;
            connection.setRequestProperty(String.valueOf(property.getKey()), String.valueOf(property.getValue()));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            in.transferTo(content);
            return content.toString(charEncoding);
        }
    }
}
