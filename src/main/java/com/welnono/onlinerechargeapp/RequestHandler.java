/*
 * Sends one form POST and reads the whole response body. The fields are joined into key=value
 * pairs separated by &, URL-encoded and written as UTF-8. The reply bytes are collected in
 * 4096-byte chunks and decoded as UTF-8 only at the end. Any exception gives null instead of a
 * partial reply, including the one getInputStream throws for an HTTP error status.
 */
package com.welnono.onlinerechargeapp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

// posts a form (used for the KYC image uploads) and returns the server's reply
public class RequestHandler {

    /** Posts the fields URL-encoded to the URL; returns the reply body, or null on failure. */
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        try {
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                // The separator goes before every pair except the first. For example, {a=1, b="x
                // y"} becomes a=1&b=x+y. The pairs follow the HashMap's iteration order, and a
                // null key or value makes URLEncoder throw, so the method returns null.
                if (data.length() > 0) {
                    data.append("&");
                }
                data.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(data.toString().getBytes("UTF-8"));
            os.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at the end of the stream, so this loop keeps collecting until
            // the server closes the body.
            for (int n; (n = in.read(buffer)) != -1;) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
