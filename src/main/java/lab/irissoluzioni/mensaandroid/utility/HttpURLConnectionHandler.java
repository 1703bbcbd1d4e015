/*
 * Sends GET or form-encoded POST requests with java.net.HttpURLConnection and returns the response
 * body as a UTF-8 string. Both public methods go through performCall, which uses POST only when a
 * parameter map is given and otherwise keeps HttpURLConnection's default method, GET. Every path
 * ends by disconnecting in the finally block.
 */
package lab.irissoluzioni.mensaandroid.utility;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTPS calls to the portal. Each returns the response body, or "" (never null) on any
 * failure or a status other than 200.
 */
public class HttpURLConnectionHandler {

    /**
     * Milliseconds, applied separately to connecting and to each read, so a slow server can take
     * longer than 15 s in total.
     */
    private static final int TIMEOUT = 15000;

    public String performGetCall(String requestURL) {
        // A null map is what keeps the request a GET.
        return performCall(requestURL, null);
    }

    /**
     * Sends params as a url-encoded form.
     */
    public String performPostCall(String requestURL, HashMap<String, String> params) {
        return performCall(requestURL, params);
    }

    private String performCall(String requestURL, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setReadTimeout(TIMEOUT);
            conn.setConnectTimeout(TIMEOUT);
            // Any map, even an empty one, turns the call into a POST with a form body, and an
            // empty map sends a zero-length body.
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is written and its stream closed before getResponseCode is called,
                // which sends the request.
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(getPostDataString(params).getBytes("UTF-8"));
                }
            }
            // Any status other than 200, including 201, 204 or a redirect not followed, gives "".
            // A 200 with an empty body also gives "", so callers see the same value in both cases.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream is = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                // The body is copied in 4096-byte chunks until read returns -1, so its size has no
                // fixed limit.
                for (int n; (n = is.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is decoded only after all bytes are in, so a multi-byte UTF-8 character
            // split across two chunks still decodes correctly.
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Every exception is logged with the request URL under the tag "HttpURLConnection" and
            // becomes "". That includes a malformed URL, a timeout, an I/O error, and a
            // NullPointerException from a null form value.
            Log.e("HttpURLConnection", requestURL, e);
            return "";
        } finally {
            // conn is null only if opening the connection failed, so disconnect runs whenever a
            // connection object exists, including after the early return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds key=value pairs joined by "&", each part URL-encoded as UTF-8. For example, {q: "a
     * b&c"} becomes "q=a+b%26c". Pairs follow HashMap iteration order, not insertion order.
     */
    private String getPostDataString(HashMap<String, String> params) throws Exception {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair except the first, so no "&" leads or trails.
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
