package com.lanteren.xs.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.communication.CoupleTask;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.core.services.UploadService;
import com.lanteren.xs.server.StudyServer;

import org.junit.rules.TemporaryFolder;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

/**
 * The study server stand-in serving the example study and its form from a temporary folder, for tests that
 * couple the app as a participant would; it stops the server and the app's Koin afterwards.
 */
public class StandInStudy extends TemporaryFolder {

    public StudyServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        server = new StudyServer(serve(getRoot()), 0);
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
        // lanterenXS started Koin for this test; the scopes are closed first, while their own Koin scopes are open.
        KoinJavaComponent.getKoin().unloadModules(Arrays.asList(
                DependencyInjectionKt.getDatabaseScopeModule(), DependencyInjectionKt.getStudyScopeModule()));
        GlobalContext.INSTANCE.stopKoin();
        super.after();
    }

    /** Adds a setting to the served study's config. */
    public void config(String name, String value) throws Exception {
        Path file = new File(getRoot(), "study.xml").toPath();
        Files.writeString(file, Files.readString(file).replace("<config>", "<config><property name=\"" + name + "\" value=\"" + value + "\"/>"));
    }

    /** Couples the app through its own CoupleTask, running the upload that coupling starts first. */
    public CoupleTask couple(lanterenXS app) throws InterruptedException {
        CoupleTask task = app.startCoupleTask(new Intent(), server.getCouplingUrl("70", "6"));
        finish(app, task);
        return task;
    }

    /** Runs the main looper (and the UploadService that coupling starts) until the task has finished. */
    public static void finish(lanterenXS app, CoupleTask task) throws InterruptedException {
        long end = System.currentTimeMillis() + Duration.ofSeconds(30).toMillis();
        while ((task == null || task.getStatus() != AsyncTask.Status.FINISHED) && System.currentTimeMillis() < end) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && UploadService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            task = task == null ? app.getCoupleTask() : task;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes the example study (its address replaced by the server's own) and its form into folder. */
    public static File serve(File folder) throws Exception {
        new File(folder, "forms").mkdirs();
        Files.write(new File(folder, "study.xml").toPath(),
                read("/example-study.xml").replace("http://127.0.0.1:8080", "${server}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "forms/mood.xml").toPath(), read("/example-form-mood.xml").getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    private static String read(String resource) throws Exception {
        try (InputStream in = StandInStudy.class.getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
