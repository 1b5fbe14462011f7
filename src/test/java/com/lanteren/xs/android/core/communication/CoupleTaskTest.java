package com.lanteren.xs.android.core.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.repository.StudyRepository;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.core.services.UploadService;
import com.lanteren.xs.server.StudyServer;

import org.junit.After;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Coupling as lanterenXS starts it, against the study server stand-in with the example study and its form. */
@RunWith(RobolectricTestRunner.class)
public class CoupleTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StudyServer server;

    @Before
    public void startServer() throws Exception {
        String study = read("/example-study.xml").replace("http://127.0.0.1:8080", "${server}");
        Files.write(folder.getRoot().toPath().resolve("study.xml"), study.getBytes(StandardCharsets.UTF_8));
        File forms = folder.newFolder("forms");
        Files.write(new File(forms, "mood.xml").toPath(), read("/example-form-mood.xml").getBytes(StandardCharsets.UTF_8));
        server = new StudyServer(folder.getRoot(), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // lanterenXS started Koin for this test; the next test's application starts it again. The scopes are
        // closed first, while their own Koin scopes are still open.
        KoinJavaComponent.getKoin().unloadModules(java.util.Arrays.asList(
                DependencyInjectionKt.getDatabaseScopeModule(), DependencyInjectionKt.getStudyScopeModule()));
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void couplesLoadsTheStudyAndItsFormAndIsPrepared() throws Exception {
        lanterenXS app = ApplicationProvider.getApplicationContext();
        CoupleTask task = app.startCoupleTask(new Intent(), server.getCouplingUrl("70", "6"));
        assertNotNull(task);

        long end = System.currentTimeMillis() + Duration.ofSeconds(30).toMillis();
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && UploadService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        assertTrue(app.isPrepared());
        assertEquals("6", app.getProbandInfo().probandId);
        assertEquals("Example study", DependencyInjectionKt.getFromDatabaseScope(StudyRepository.class)
                .getCurrentStudy().getName());
        try (Cursor forms = app.getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI, null,
                FormsProviderAPI.FormsColumns.JR_FORM_ID + "=?", new String[]{"mood"}, null)) {
            assertEquals(1, forms.getCount());
        }
    }

    private static String read(String resource) throws Exception {
        try (InputStream in = CoupleTaskTest.class.getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
