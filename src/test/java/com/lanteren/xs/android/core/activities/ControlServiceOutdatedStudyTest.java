package com.lanteren.xs.android.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.lanteren.xs.android.StandInStudy;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The control screen of a study built with a library older than the app supports. */
@RunWith(RobolectricTestRunner.class)
public class ControlServiceOutdatedStudyTest {

    @Rule
    public StandInStudy study = new StandInStudy();

    @Test
    public void startRefusedAgainOnEveryTap() throws Exception {
        lanterenXS app = ApplicationProvider.getApplicationContext();
        Path xml = new File(study.getRoot(), "study.xml").toPath();
        Files.writeString(xml, Files.readString(xml).replace("version=\"2500\"", "version=\"2400\""));
        // Coupling comes after the edit, so the study that gets coupled is the one with the
        // lowered version.
        study.couple(app);
        DependencyInjectionKt.getFromDatabaseScope(InformedConsentRepository.class).setInformedConsent(true);
        // The permissions preference holds a semicolon-separated list of names, split here so that
        // each one is granted.
        shadowOf(app).grantPermissions(PreferenceManager.getDefaultSharedPreferences(app).getString("permissions", "").split(";"));
        ControlServiceActivity control = Robolectric.buildActivity(ControlServiceActivity.class).setup().get();

        // Each tap on Start tells the participant that the study is outdated; sampling does not run.
        String outdated = app.getString(R.string.error_study_outdated_please_contact_manager);
        // Counting from the current total keeps toasts shown earlier, for instance during
        // coupling, out of the expected count.
        int before = ShadowToast.shownToastCount();
        for (int tap = 1; tap <= 2; tap++) {
            control.findViewById(R.id.home_btn_startpause).performClick();
            // Tap 1 expects before + 1 toasts and tap 2 expects before + 2; a fresh local per
            // round lets the lambda capture it.
            int shown = before + tap;
            // Waiting for the dialog to close as well makes sure the start attempt has finished
            // before its outcome is checked.
            assertTrue(await(() -> ShadowToast.shownToastCount() == shown && !ShadowDialog.getLatestDialog().isShowing()));
            assertEquals(outdated, ShadowToast.getTextOfLatestToast());
            assertFalse(app.isSamplingRunning());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // taps within a second count once
        }
    }

    /**
     * Each round advances the main looper by 50 ms and sleeps 20 ms of real time so other threads
     * can progress; the final evaluation is returned, so a condition still false after 30 seconds
     * fails the caller's assertTrue.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + Duration.ofSeconds(30).toMillis();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
