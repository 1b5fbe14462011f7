/*
 * Broadcasts the receiver's start and stop actions inside the coupled example app and reads the
 * app's sampling state after each one. Consent and the study's own permissions are set up first.
 * That leaves PERMISSION_REMOTE_CONTROL as the only difference between the start that is ignored
 * and the one that works. The app is both sender and receiver, so granting it the permission is
 * what lets the second start through.
 */
package com.lanteren.xs.android.core.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.lanteren.xs.android.StandInStudy;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.core.sampling.FlowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** START_SAMPLING and STOP_SAMPLING from another app run and stop sampling only when that app holds the permission. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlReceiverTest {

    @Rule
    public StandInStudy study = new StandInStudy();

    @Test
    public void onlyASenderWithThePermissionStartsAndStopsSampling() throws Exception {
        lanterenXS app = ApplicationProvider.getApplicationContext();
        study.couple(app);
        DependencyInjectionKt.getFromDatabaseScope(InformedConsentRepository.class).setInformedConsent(true);
        // parsePermissions stores the permissions the study's nodes declare as one ';'-joined
        // preference; splitting and granting it means those permissions cannot be what holds
        // sampling back.
        new FlowManager(app, app.getDbHelper()).parsePermissions();
        shadowOf(app).grantPermissions(PreferenceManager.getDefaultSharedPreferences(app).getString("permissions", "").split(";"));

        send(app, RemoteControlReceiver.ACTION_START_SAMPLING);
        assertFalse(app.isSamplingRunning());

        shadowOf(app).grantPermissions(RemoteControlReceiver.PERMISSION_REMOTE_CONTROL);
        send(app, RemoteControlReceiver.ACTION_START_SAMPLING);
        assertTrue(app.isSamplingRunning());
        send(app, RemoteControlReceiver.ACTION_STOP_SAMPLING);
        assertFalse(app.isSamplingRunning());
    }

    private static void send(lanterenXS app, String action) {
        app.sendBroadcast(new Intent(action));
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver before
        // the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
