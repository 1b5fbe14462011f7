/*
 * Checks that WebUtils.getXmlDocument fetches a form's OpenRosa manifest over HTTP and reports a
 * missing document. Before each test, a temporary folder gets forms/mood.xml, a forms/mood-media
 * folder holding smile.png, and a study.xml at the root. StudyServer then serves that folder and
 * is stopped after the test. The manifest for mood must list smile.png as its first mediaFile. A
 * request for a form that does not exist must come back as 404 with no document.
 */
package org.raltalor.collect.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanteren.xs.server.StudyServer;

import org.apache.http.protocol.BasicHttpContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.kxml2.kdom.Element;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The OpenRosa manifest of a form, fetched from the study server stand-in as coupling does. */
public class WebUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StudyServer server;

    @Before
    public void startServer() throws Exception {
        // newFolder creates forms/mood-media in one call. mood.xml is written beside mood-media,
        // in forms, which is where the manifest for mood is expected to find its media.
        File media = folder.newFolder("forms", "mood-media");
        Files.write(new File(media.getParentFile(), "mood.xml").toPath(), "<h:html/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(media, "smile.png").toPath(), new byte[]{1, 2, 3});
        Files.write(folder.getRoot().toPath().resolve("study.xml"), "<study/>".getBytes(StandardCharsets.UTF_8));
        // The test reaches the server only through getBaseUrl, so it does not depend on a fixed
        // port.
        server = new StudyServer(folder.getRoot(), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fetchesTheManifestAndReportsAMissingDocument() {
        DocumentFetchResult result = WebUtils.getXmlDocument(server.getBaseUrl() + "/forms/mood/manifest",
                new BasicHttpContext(), WebUtils.createHttpClient(5000), "");
        assertNull(result.errorMessage);
        assertTrue(result.isOpenRosaResponse);
        Element manifest = result.doc.getRootElement();
        assertEquals("manifest", manifest.getName());
        // The child is looked up in the root's own namespace. getElement returns the first
        // mediaFile, so the assertion relies on smile.png being the only media file.
        Element mediaFile = manifest.getElement(manifest.getNamespace(), "mediaFile");
        assertEquals("smile.png", mediaFile.getElement(manifest.getNamespace(), "filename").getText(0));

        DocumentFetchResult missing = WebUtils.getXmlDocument(server.getBaseUrl() + "/forms/none.xml",
                new BasicHttpContext(), WebUtils.createHttpClient(5000), "");
        // A failed fetch is reported through responseCode and a null doc on the result.
        assertEquals(404, missing.responseCode);
        assertNull(missing.doc);
    }
}
