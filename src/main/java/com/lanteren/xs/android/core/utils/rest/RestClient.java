/*
 * Binds each RestRequest to the coupled participant. sendSync hands the request to
 * RestRequest.send with the ProbandInfo's instanceUrl and authToken and wraps the connection in a
 * RestResponse. sendAsync runs that same call on the executor and routes the outcome to an
 * AsyncRequestCallback. Only 2xx answers reach onSuccess. Thrown errors and every other status
 * reach onError.
 */
package com.lanteren.xs.android.core.utils.rest;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends {@link RestRequest}s to the study server of the coupled participant. */
public class RestClient {

    /** What coupling gave: the tokens, the server's base URL and the participant's ids. */
    public static class ProbandInfo {
        public final String authToken;
        public final String refreshToken;
        public final String instanceUrl;
        public final String studyId;
        public final String probandId;

        public ProbandInfo(String authToken, String refreshToken, String instanceUrl, String studyId, String probandId) {
            this.authToken = authToken;
            this.refreshToken = refreshToken;
            this.instanceUrl = instanceUrl;
            this.studyId = studyId;
            this.probandId = probandId;
        }
    }

    public interface AsyncRequestCallback {
        void onSuccess(RestRequest request, RestResponse response);

        void onError(Exception e);
    }

    /**
     * This may be null for a client that is not coupled. That case is checked on each send, not
     * here.
     */
    private final ProbandInfo probandInfo;
    private final HttpAccess httpAccess;
    private final ExecutorService executor;

    /** executor runs sendAsync; null gives a thread of the client's own. */
    public RestClient(ProbandInfo probandInfo, HttpAccess httpAccess, ExecutorService executor) {
        this.probandInfo = probandInfo;
        this.httpAccess = httpAccess;
        // The fallback is a single-thread executor, so asynchronous requests then run one at a
        // time in the order they were given.
        this.executor = executor != null ? executor : Executors.newSingleThreadExecutor();
    }

    public RestResponse sendSync(RestRequest request) throws IOException {
        if (probandInfo == null) {
            throw new IOException("Not coupled: no server to send " + request + " to");
        }
        // The token goes unchanged into the Authorization header. Nothing is prefixed to it here.
        return new RestResponse(request.send(httpAccess, probandInfo.instanceUrl, probandInfo.authToken));
    }

    public void sendAsync(RestRequest request, AsyncRequestCallback callback) {
        // Both callbacks run on the executor's thread, not on the caller's.
        executor.execute(() -> {
            RestResponse response;
            try {
                response = sendSync(request);
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            if (response.isSuccess()) {
                // The body is still unread here. The callback decides whether to read it or
                // release it with consume().
                callback.onSuccess(request, response);
            } else {
                String body;
                try {
                    body = response.asString();
                } catch (IOException e) {
                    body = e.getMessage();
                }
                // For a 404 with body "gone" this reads "GET /studies/7/probands/3/study failed
                // with 404: gone".
                callback.onError(new IOException(request + " failed with " + response.getStatusCode() + ": " + body));
            }
        });
    }
}
