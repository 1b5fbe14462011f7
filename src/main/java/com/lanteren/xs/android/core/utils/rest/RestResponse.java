package com.lanteren.xs.android.core.utils.rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/** The server's answer to a {@link RestRequest}. Its body can be read once; consume() releases it. */
public class RestResponse {

    private final HttpURLConnection connection;
    private final int statusCode;

    RestResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.statusCode = connection.getResponseCode();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode / 100 == 2;
    }

    public InputStream asStream() throws IOException {
        InputStream body = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        return body == null ? new ByteArrayInputStream(new byte[0]) : body;
    }

    public String asString() throws IOException {
        try (InputStream in = asStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Releases the connection; whatever of the body was not read is lost. */
    public void consume() throws IOException {
        asStream().close();
    }
}
