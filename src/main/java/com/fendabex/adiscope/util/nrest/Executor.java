/*
 * Builds and runs one blocking HTTP request with HttpURLConnection. For GET, execute puts params
 * into the query string through query; for other methods it writes them as a Gson JSON body. It
 * then reads the status code, and only for a 2xx status with a response type other than Void does
 * it drain the body with read and parse it. Once opened, the connection is disconnected in
 * finally. The code and the possibly null body come back as a Response. One static Gson instance
 * serves every Executor.
 */
package com.fendabex.adiscope.util.nrest;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request, ready to run: GET sends its params in the query, POST as a JSON body. A
 * successful body is parsed with Gson into the response type; Void reads no body.
 */
public class Executor<T> {
    private static final Gson gson = new Gson();
    /**
     * Used for both connect and read, so a server that never answers makes execute throw an
     * IOException (a socket timeout) after about ten seconds in that phase.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final String method;
    private final String url;
    private final Map<String, Object> params;
    private final Type responseType;

    public Executor(String method, String url, Map<String, Object> params, Type responseType) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.responseType = responseType;
    }

    /**
     * Runs the request on the calling thread. Throws on an I/O error; any status code is a
     * response.
     */
    public Response<T> execute() throws IOException {
        boolean get = "GET".equals(method);
        // For GET the '?' is added even when query() is empty, so a map whose values are all null
        // gives a URL ending in '?'. query() iterates params, so a GET needs a non-null map.
        HttpURLConnection connection = (HttpURLConnection) new URL(get ? url + "?" + query() : url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method);
            if (!get) {
                // setDoOutput must come before getOutputStream, and try-with-resources closes the
                // stream so the whole body is written before getResponseCode is called.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(gson.toJson(params).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            T body = null;
            // Bodies of non-2xx statuses are never read, so such a Response has a null body. A
            // Void response type skips parsing even on success.
            if (code >= 200 && code < 300 && responseType != Void.class) {
                try (InputStream in = connection.getInputStream()) {
                    body = gson.fromJson(read(in), responseType);
                }
            }
            return new Response<>(code, body);
        } finally {
            connection.disconnect();
        }
    }

    private String query() throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Null values are dropped rather than sent as the text "null", so {a=1, b=null} gives
            // "a=1" and never leaves a stray '&'.
            if (param.getValue() == null) continue;
            if (query.length() > 0) query.append('&');
            // Keys and values are form-encoded separately, so a value such as "a b&c" becomes
            // "a+b%26c" and cannot split the pair.
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Bytes are decoded only after the stream ends, so a multi-byte UTF-8 character split
        // across two 4096-byte reads still decodes whole.
        return out.toString("UTF-8");
    }
}
