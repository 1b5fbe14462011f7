/*
 * Describes the app's server calls as method, path and entity. The static factories fix each path,
 * the proband ones under /studies/{studyId}/probands/{probandId} and the device update under
 * /devices/{deviceId}. send later joins the path to a base URL and hands everything to
 * HttpAccess.execute. The constructor is private, so every instance comes from a factory and stays
 * unchanged.
 */
package com.lanteren.xs.android.core.utils.rest;

import com.google.gson.JsonObject;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.io.IOException;
import java.net.HttpURLConnection;

/** A call to the study server: a method, a path below the participant's instance URL, and an optional body. */
public class RestRequest {

    /**
     * name() puts the constant's name into the JSON, so renaming a constant changes what the
     * server receives.
     */
    public enum DeviceStatus { running, paused, finished }

    private final String method;
    private final String path;
    private final HttpEntity entity;

    private RestRequest(String method, String path, HttpEntity entity) {
        this.method = method;
        this.path = path;
        this.entity = entity;
    }

    private static String probandPath(RestClient.ProbandInfo probandInfo) {
        // Ids are concatenated without URL encoding. studyId 7 and probandId 3 give
        // "/studies/7/probands/3", and a null id becomes the text "null".
        return "/studies/" + probandInfo.studyId + "/probands/" + probandInfo.probandId;
    }

    public static RestRequest getRequestForStudyDownload(RestClient.ProbandInfo probandInfo) {
        // The null entity means no request body is written.
        return new RestRequest("GET", probandPath(probandInfo) + "/study", null);
    }

    public static RestRequest getRequestForUploadResults(RestClient.ProbandInfo probandInfo, HttpEntity entity) {
        // The caller's entity supplies the content type and length, which HttpAccess applies.
        return new RestRequest("POST", probandPath(probandInfo) + "/results", entity);
    }

    public static RestRequest getRequestForUploadDebugLogs(RestClient.ProbandInfo probandInfo, HttpEntity entity) {
        return new RestRequest("POST", probandPath(probandInfo) + "/debuglogs", entity);
    }

    public static RestRequest getRequestForUploadLogs(RestClient.ProbandInfo probandInfo, HttpEntity entity) {
        return new RestRequest("POST", probandPath(probandInfo) + "/logs", entity);
    }

    /**
     * Unlike the other factories, this path depends only on deviceId, not on a participant.
     */
    public static RestRequest getRequestForDeviceUpdate(String deviceId, String firebaseToken, String appVersion,
                                                        DeviceStatus status) {
        JsonObject body = new JsonObject();
        body.addProperty("firebaseToken", firebaseToken);
        body.addProperty("appVersion", appVersion);
        body.addProperty("status", status.name());
        // ContentType.APPLICATION_JSON marks the body as UTF-8 JSON. A StringEntity has a known
        // length, so it is sent with fixed-length streaming.
        return new RestRequest("PUT", "/devices/" + deviceId,
                new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
    }

    /** Sends this request below baseUrl, authorised with authToken. */
    HttpURLConnection send(HttpAccess httpAccess, String baseUrl, String authToken) throws IOException {
        return httpAccess.execute(method, baseUrl.replaceAll("/+$", "") + path, authToken, entity);
    }

    @Override
    public String toString() {
        // This holds no host or token, only for example "PUT /devices/abc", which RestClient puts
        // into its error messages.
        return method + " " + path;
    }
}
