/*
 * Builds request URLs by appending parameters as a UTF-8 encoded query string.
 */
package com.duanqu.qupai.detect.connection.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class HttpUtil {

    /**
     * url with params appended as a UTF-8 encoded query; url itself when params is null or empty.
     */
    public static String generateEncodedUrl(String url, Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        final StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        // Parameters follow the map's own iteration order.
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
            // A null value leaves just "key=", with nothing after it.
            if (e.getValue() != null) {
                sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            sep = '&';
        }
        return sb.toString();
    }

    private HttpUtil() {
    }
}
