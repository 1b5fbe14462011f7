/*
 * Turns client credentials into participant tokens. getAuthToken posts a UTF-8 form to the token
 * URI through HttpAccess, reads the whole answer as text, and maps it onto TokenEndpointResponse
 * with Gson. A non-2xx status, text Gson cannot parse, or a result without authToken or
 * instanceUrl each becomes an OAuthFailedException carrying the body. Network failures pass
 * through as IOException.
 */
package com.lanteren.xs.android.core.utils.rest;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** Exchanges the scanned coupling URL (an OAuth token endpoint with scope and auth) for the participant's tokens. */
public final class OAuth2 {

    private OAuth2() {
    }

    /** What the token endpoint answers; instanceUrl is the base of every later call. */
    public static class TokenEndpointResponse {
        public String authToken;
        public String refreshToken;
        public String instanceUrl;
        public String studyId;
        public String probandId;
    }

    public static class OAuthFailedException extends Exception {
        public OAuthFailedException(String message) {
            super(message);
        }
    }

    public static TokenEndpointResponse getAuthToken(HttpAccess httpAccess, URI tokenUri, String clientId,
                                                     String clientSecret, String deviceId)
            throws OAuthFailedException, IOException {
        // grant_type is fixed to client_credentials, and the client secret travels in this form
        // body.
        List<NameValuePair> form = Arrays.asList(
                new BasicNameValuePair("grant_type", "client_credentials"),
                new BasicNameValuePair("client_id", clientId),
                new BasicNameValuePair("client_secret", clientSecret),
                new BasicNameValuePair("device_id", deviceId));
        // The authorization is null, so no Authorization header is sent. The form entity brings
        // its own content type and a known length, so HttpAccess streams it with a fixed length.
        RestResponse response = new RestResponse(httpAccess.execute("POST", tokenUri.toString(), null,
                new UrlEncodedFormEntity(form, StandardCharsets.UTF_8)));
        // The body is read before the status check so that a failure message can quote it.
        // RestResponse takes it from the error stream for statuses of 400 and up.
        String body = response.asString();
        int status = response.getStatusCode();
        // Only 2xx counts. A 302 or a 401 both end here with their body in the message.
        if (!response.isSuccess()) {
            throw new OAuthFailedException("Token endpoint answered " + status + ": " + body);
        }
        TokenEndpointResponse token;
        try {
            // Gson fills fields whose JSON names match exactly, leaves absent ones null and
            // ignores extras. An empty body yields null rather than an exception, which the next
            // check catches.
            token = new Gson().fromJson(body, TokenEndpointResponse.class);
        } catch (JsonParseException e) {
            throw new OAuthFailedException("Token endpoint answered no token: " + body);
        }
        // refreshToken, studyId and probandId may still be null here. Only the token and the base
        // URL are required.
        if (token == null || token.authToken == null || token.instanceUrl == null) {
            throw new OAuthFailedException("Token endpoint answered no token: " + body);
        }
        return token;
    }
}
