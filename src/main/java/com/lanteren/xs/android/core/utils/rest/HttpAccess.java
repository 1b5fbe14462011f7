package com.lanteren.xs.android.core.utils.rest;

import android.content.Context;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The HTTP connection of the app to the study server. Every request goes through {@link #execute}, so that
 * {@link #abort()} can end the requests under way.
 */
public class HttpAccess {

    private final String userAgent;
    private final Set<HttpURLConnection> running = ConcurrentHashMap.newKeySet();

    public HttpAccess(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Sends a request with the given method to url, with an Authorization header where authorization isn't null
     * and body where it isn't null, and returns the connection once the status has arrived.
     */
    public HttpURLConnection execute(String method, String url, String authorization, HttpEntity body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        running.add(connection);
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("User-Agent", userAgent);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (body != null) {
                connection.setDoOutput(true);
                if (body.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", body.getContentType().getValue());
                }
                if (body.getContentLength() >= 0) {
                    connection.setFixedLengthStreamingMode(body.getContentLength());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeTo(out);
                }
            }
            connection.getResponseCode();
            return connection;
        } finally {
            running.remove(connection);
        }
    }

    /** Aborts every request under way; their callers get an IOException. */
    public void abort() {
        for (HttpURLConnection connection : running) {
            connection.disconnect();
        }
    }
}
