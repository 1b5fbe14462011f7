/*
 * Runs RestClient end to end against StudyServer, which serves files from a temporary folder. Each
 * test starts from a study.xml that contains a ${server} placeholder, which the download assertion
 * expects to be replaced by the server's base URL. couple() gets OAuth2 tokens from the coupling
 * URL for study 70 and proband 6 and builds a RestClient from them. The first test downloads the
 * study, uploads a multipart result file and reports a device status, checking what the server
 * wrote under uploads. The second checks that a forged token gets 401 and that getAuthToken throws
 * on a token URL with only an auth parameter.
 */
package com.lanteren.xs.android.core.utils.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanteren.xs.server.StudyServer;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RestClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StudyServer server;
    /**
     * One HttpAccess is shared by OAuth2 and every RestClient in the class.
     */
    private final HttpAccess httpAccess = new HttpAccess(null, "test");

    @Before
    public void startServer() throws Exception {
        // ${server} is plain text inside a Java string; the download below must show it replaced
        // by getBaseUrl().
        Files.write(folder.getRoot().toPath().resolve("study.xml"),
                "<study><form downloadUrl=\"${server}/forms/f.xml\"/></study>".getBytes(StandardCharsets.UTF_8));
        server = new StudyServer(folder.getRoot(), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private RestClient couple() throws Exception {
        // The coupling URL carries study 70 and proband 6, and the token response must echo both
        // back.
        OAuth2.TokenEndpointResponse token = OAuth2.getAuthToken(httpAccess, new URI(server.getCouplingUrl("70", "6")),
                "id", "secret", "device");
        assertEquals("70", token.studyId);
        assertEquals("6", token.probandId);
        return new RestClient(new RestClient.ProbandInfo(token.authToken, token.refreshToken, token.instanceUrl,
                token.studyId, token.probandId), httpAccess, null);
    }

    @Test
    public void couplesDownloadsTheStudyUploadsResultsAndReportsTheDevice() throws Exception {
        RestClient client = couple();
        // The request builders get a ProbandInfo with only the study and proband ids, while the
        // tokens stay in the coupled client.
        RestClient.ProbandInfo info = new RestClient.ProbandInfo(null, null, null, "70", "6");

        RestResponse study = client.sendSync(RestRequest.getRequestForStudyDownload(info));
        assertTrue(study.isSuccess());
        assertEquals("<study><form downloadUrl=\"" + server.getBaseUrl() + "/forms/f.xml\"/></study>", study.asString());

        File instance = folder.newFile("instance.xml");
        Files.write(instance.toPath(), "<data>42</data>".getBytes(StandardCharsets.UTF_8));
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("xml_submission_file", new FileBody(instance, "text/xml"));
        RestResponse upload = client.sendSync(RestRequest.getRequestForUploadResults(info, entity));
        upload.consume();
        assertTrue(upload.isSuccess());
        // The uploaded file's bytes must be stored unchanged under uploads/results/1 in the served
        // folder.
        assertEquals("<data>42</data>", new String(Files.readAllBytes(
                folder.getRoot().toPath().resolve("uploads/results/1/instance.xml")), StandardCharsets.UTF_8));

        // DeviceStatus.paused must show up as "status":"paused" in the JSON file the server writes
        // for dev1.
        RestResponse device = client.sendSync(RestRequest.getRequestForDeviceUpdate("dev1", "fcm", "1.0",
                RestRequest.DeviceStatus.paused));
        assertTrue(device.isSuccess());
        assertTrue(new String(Files.readAllBytes(folder.getRoot().toPath().resolve("uploads/devices/dev1.json")),
                StandardCharsets.UTF_8).contains("\"status\":\"paused\""));
    }

    @Test
    public void refusesUnknownTokensAndCouplingUrlsWithoutScope() throws Exception {
        // The client points at the server's /api/v2 with a token the server never issued, so the
        // download must be refused.
        RestClient.ProbandInfo stranger = new RestClient.ProbandInfo("forged", null, server.getBaseUrl() + "/api/v2", "70", "6");
        RestResponse response = new RestClient(stranger, httpAccess, null)
                .sendSync(RestRequest.getRequestForStudyDownload(stranger));
        assertFalse(response.isSuccess());
        assertEquals(401, response.getStatusCode());

        // A token URL carrying only an auth parameter makes getAuthToken throw
        // OAuthFailedException instead of returning a response.
        assertThrows(OAuth2.OAuthFailedException.class, () -> OAuth2.getAuthToken(httpAccess,
                new URI(server.getBaseUrl() + "/api/v2/oauth/token?auth=x"), "id", "secret", "device"));
    }
}
