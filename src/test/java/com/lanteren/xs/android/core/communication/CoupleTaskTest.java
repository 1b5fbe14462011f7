package com.lanteren.xs.android.core.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.test.core.app.ApplicationProvider;

import com.lanteren.xs.android.StandInStudy;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.repository.StudyRepository;

import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.core.services.UploadService;
import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;


/** Coupling as lanterenXS starts it, against the study server stand-in with the example study and its form. */
@RunWith(RobolectricTestRunner.class)
public class CoupleTaskTest {

    /**
     * Serves the example study from its root folder; its couple and finish helpers run a coupling
     * task to its end against that server.
     */
    @Rule
    public StandInStudy study = new StandInStudy();

    @Test
    public void couplesLoadsTheStudyAndItsFormAndIsPrepared() throws Exception {
        // The form's manifest lists one media file.
        File media = new File(study.getRoot(), "forms/mood-media/face.png");
        // Files.write does not create missing folders, so the media folder has to exist before the
        // file is written into it.
        media.getParentFile().mkdirs();
        Files.write(media.toPath(), new byte[]{1, 2, 3});
        lanterenXS app = ApplicationProvider.getApplicationContext();
        CoupleTask task = study.couple(app);
        assertNotNull(task);

        // couple returns only once the task has run, so it is already FINISHED here and its
        // effects can be checked at once.
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        assertTrue(app.isPrepared());
        assertEquals("6", app.getProbandInfo().probandId);
        assertEquals("Example study", DependencyInjectionKt.getFromDatabaseScope(StudyRepository.class)
                .getCurrentStudy().getName());
        // Only rows whose form id is "mood" are counted, so exactly one row means the form was
        // stored once.
        try (Cursor forms = app.getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI, null,
                FormsProviderAPI.FormsColumns.JR_FORM_ID + "=?", new String[]{"mood"}, null)) {
            assertEquals(1, forms.getCount());
        }
        // The app keeps media under its own forms path in a folder named "Mood-media", not under
        // the server's "mood-media" path, so the bytes are read from there.
        File downloaded = new File(app.getFormsPath(), "Mood-media/face.png");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(downloaded.toPath()));

        // Sync (the control screen's button: coupling again with REFRESH) keeps one row a form.
        StandInStudy.finish(app, app.startCoupleTask(new Intent().putExtra("REFRESH", true), "DUMMY"));
        assertTrue(app.isPrepared());
        // With no selection every form row is counted, so a second row added by the refresh would
        // make this 2.
        try (Cursor forms = app.getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, forms.getCount());
        }
    }

    @Test
    public void aFailedUploadEndsCouplingWithItsError() throws Exception {
        lanterenXS app = ApplicationProvider.getApplicationContext();
        // Couples with study "70" and proband "6". The task is only started here, so the failure
        // event below can reach it before it ends.
        CoupleTask task = app.startCoupleTask(new Intent(), study.server.getCouplingUrl("70", "6"));
        // The upload that coupling runs first fails, so coupling stops and says why.
        EventBus.getDefault().post(new UploadService.UploadFailedEvent());
        StandInStudy.finish(app, task);

        // The task's result is the error text itself, formatted here with "All", so comparing
        // strings checks both which error ended coupling and its argument.
        assertEquals(app.getString(R.string.last_expedita_data_failed, "All"), task.get());
        assertFalse(app.isCoupled());
    }
}
