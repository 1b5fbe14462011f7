package com.lanteren.xs.android.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanteren.xs.android.StandInStudy;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.core.sampling.FlowManager;

import java.io.File;
import java.util.function.Supplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages reach GcmIntentService through the manifest's receiver and do what their handler says. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    @Rule
    public StandInStudy study = new StandInStudy();

    @Test
    public void eachMessageDoesWhatItsHandlerSays() throws Exception {
        lanterenXS app = ApplicationProvider.getApplicationContext();
        study.config("KioskMode", "true");
        study.couple(app);

        // The example study uses messaging: the count is stored and notified.
        push(app, "newMessages:3");
        assertEquals(3, app.getAmountOfUnreadMessages());
        assertEquals("You have 3 new messages", String.valueOf(shadowOf(app.getNotificationManager())
                .getNotification(app.getNotificationId()).extras.getCharSequence(Notification.EXTRA_TITLE)));

        // With consent and the study's permissions, "start" runs sampling and "stop" stops it; in kiosk mode the
        // lock service runs with it.
        DependencyInjectionKt.getFromDatabaseScope(InformedConsentRepository.class).setInformedConsent(true);
        new FlowManager(app, app.getDbHelper()).parsePermissions();
        shadowOf(app).grantPermissions(PreferenceManager.getDefaultSharedPreferences(app).getString("permissions", "").split(";"));
        push(app, "start");
        assertTrue(app.isSamplingRunning());
        assertTrue(seen(shadowOf(app)::getNextStartedService, LockService.class));
        push(app, "stop");
        assertFalse(app.isSamplingRunning());
        assertTrue(seen(shadowOf(app)::getNextStoppedService, LockService.class));

        // "getResults" starts the upload; "wipe" deletes the app's files, among them the coupled study.
        push(app, "getResults");
        assertTrue(seen(shadowOf(app)::getNextStartedService, UploadService.class));
        File study = new File(app.getRootPath(), "CurrentStudy.xml");
        assertTrue(study.exists());
        push(app, "wipe");
        assertFalse(study.exists());
    }

    /** Whether the service is among the intents that next gives, which are used up up to it. */
    private static boolean seen(Supplier<Intent> next, Class<?> service) {
        for (Intent intent = next.get(); intent != null; intent = next.get()) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void push(lanterenXS app, String message) {
        GoogleCloudMessaging.deliver(app, message);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        while (!GcmIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService(); // services that earlier messages started
        }
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        service.onHandleIntent(started);
    }
}
