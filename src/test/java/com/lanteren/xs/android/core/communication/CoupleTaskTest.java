package com.lanteren.xs.android.core.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.AsyncTask;

import androidx.test.core.app.ApplicationProvider;

import com.lanteren.xs.android.StandInStudy;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.repository.StudyRepository;

import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.robolectric.RobolectricTestRunner;


/** Coupling as lanterenXS starts it, against the study server stand-in with the example study and its form. */
@RunWith(RobolectricTestRunner.class)
public class CoupleTaskTest {

    @Rule
    public StandInStudy study = new StandInStudy();

    @Test
    public void couplesLoadsTheStudyAndItsFormAndIsPrepared() throws Exception {
        lanterenXS app = ApplicationProvider.getApplicationContext();
        CoupleTask task = study.couple(app);
        assertNotNull(task);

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
}
