/*
 * Sends a map of params as a form-encoded body in an HTTP POST to the URL fixed at construction.
 * The outcome goes to a NetListener. Depending on NetConfig, post runs postNow on the caller's
 * thread or hands it to a fresh single-thread executor. Each postNow calls exactly one listener
 * method: onSuccess only for HTTP 200, and onFailure for any other status or any exception.
 */
package com.chuanglan.sdk.face.net;

import com.chuanglan.sdk.face.async.AsyncPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form-encoded POST to one URL.
 */
public class NetClient {

    private final String url;

    public NetClient(String url) {
        this.url = url;
    }

    public void post(final Map<String, Object> params, final Map<String, Object> headers, final NetConfig config,
                     final NetListener listener) {
        if (config.isAsynchronousRequest()) {
            // Each asynchronous call builds its own executor, so two asynchronous posts may run at
            // the same time rather than in order. The idle thread ends after 30 s.
            AsyncPool.newSingleThreadExecutor("net_thread_pool").execute(() -> postNow(params, headers, config, listener));
        } else {
            postNow(params, headers, config, listener);
        }
    }

    private void postNow(Map<String, Object> params, Map<String, Object> headers, NetConfig config, NetListener listener) {
        // Stays -1 when an exception comes before getResponseCode returns, for example from an
        // unreachable host or a malformed URL.
        int code = -1;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(config.getConnectTimeout());
                connection.setReadTimeout(config.getReadTimeout());
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Header values go through String.valueOf, so a null value is sent as the text
                // "null".
                for (Map.Entry<String, Object> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formEncode(params).getBytes(StandardCharsets.UTF_8));
                }
                code = connection.getResponseCode();
                // For codes 400 and above, getInputStream throws, so the error stream is read
                // instead. A null error stream gives an empty body.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : readAll(in);
            } finally {
                // Runs in finally, so the connection is released whether the exchange finished or
                // threw.
                connection.disconnect();
            }
        } catch (Exception exception) {
            listener.onFailure(code, String.valueOf(exception));
            return;
        }
        // Only exactly 200 counts as success; a 201 or 204 goes to onFailure with its body.
        if (code == HttpURLConnection.HTTP_OK) {
            listener.onSuccess(code, body);
        } else {
            listener.onFailure(code, body);
        }
    }

    /**
     * Joins the entries as key=value pairs separated by '&', URL-encoding each part in UTF-8; for
     * example {"a": "x y"} becomes "a=x+y". A null value is sent as "null". The pair order follows
     * the map's iteration order.
     */
    private static String formEncode(Map<String, Object> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return form.toString();
    }

    private static String readAll(InputStream in) throws Exception {
        // try-with-resources closes the given stream once it is fully read.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
