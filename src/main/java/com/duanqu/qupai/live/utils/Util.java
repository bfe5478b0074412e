/*
 * Plain HTTP helper with one blocking POST over HttpURLConnection that turns every failure into a
 * null result.
 */
package com.duanqu.qupai.live.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Util {

    private static final String TAG = "Util";

    private Util() {
    }

    /**
     * Blocking POST of a UTF-8 body. Returns the response body, or null when the request fails or
     * the status is not 200.
     */
    public static byte[] httpPost(String url, String entity) {
        // A null or empty url returns null without opening any connection.
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 seconds, so one call can block for tens of
            // seconds; on Android it must run off the main thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // A null entity sends an empty body rather than failing.
            out.write(entity == null ? new byte[0] : entity.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, gives null, the same as an
            // exception.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "httpPost fail, status = " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads in 4 KB chunks until the stream reports end with -1.
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "httpPost exception, e = " + e.getMessage());
            return null;
        } finally {
            // Disconnect runs on every path, success, bad status or exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
