/*
 * Checks connectivity through the system ConnectivityManager and makes blocking HTTP requests with
 * HttpURLConnection. Both network checks read the active network, so they report false when there
 * is none. performPostCall opens the connection and writes a form body only for a POST with
 * params. It then reads the whole answer as UTF-8 text and blocks until that answer arrives or a
 * timeout passes.
 */
package com.quavomex.lacateespaiculturalfigueres.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavomex.lacateespaiculturalfigueres.Constants;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Network state and plain HTTP calls.
 */
public class PostCall {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiEnabled(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only a connected Wi-Fi network counts, so a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * A POST sends params as a UTF-8 url-encoded form. Returns the body of a 200 answer, and null
     * for any other answer or any failure.
     */
    public static String performPostCall(String requestURL, String method, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // Each timeout is 15 s, one for connecting and one for each read wait, so a server
            // that stops answering ends in the catch and null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);

            // Any other method, or a POST with null params, sends no body.
            if (Constants.CALL_TYPE_POST.equals(method) && params != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(getPostDataString(params).getBytes("UTF-8"));
                os.close();
            }

            // Any status but 200, including a redirect that is not followed, returns null without
            // reading the body; the finally block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            StringBuilder response = new StringBuilder();
            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            // Reads in 4096-char chunks and appends only count chars, because the last read may
            // fill the buffer only partly.
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                response.append(buffer, 0, count);
            }
            reader.close();
            return response.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String getPostDataString(HashMap<String, String> params) throws Exception {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Joins the pairs as key=value with & between them, e.g. {a: "1 2"} gives a=1+2
            // because URLEncoder turns a space into +. The order follows HashMap iteration, and a
            // null key or value throws, so performPostCall returns null.
            if (result.length() > 0) result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
