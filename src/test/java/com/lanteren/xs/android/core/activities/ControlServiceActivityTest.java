package com.lanteren.xs.android.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lanteren.xs.android.StandInStudy;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.core.feature.editvariables.EditVariablesActivity;
import com.lanteren.xs.android.core.feature.formtester.FormTesterActivity;
import com.lanteren.xs.android.core.fragments.AlertDialogFragment;
import com.lanteren.xs.android.core.fragments.ApproveDialogFragment;
import com.lanteren.xs.android.core.fragments.ProgressDialogFragment;
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity;
import com.lanteren.xs.android.core.services.SamplingService;
import com.lanteren.xs.android.core.services.UploadService;
import com.lanteren.xs.android.core.utils.UploadLog;
import com.lanteren.xs.android.core.utils.WorkManagerUtil;
import com.lanteren.xs.android.sensors.logging.UnisensEventEntry;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.stdlib.sampling.logconditions.notifications.NotificationEvent;
import com.lanteren.xs.server.StudyServer;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The control screen of a coupled study: start (consent first), pause, upload and finish, as the participant taps them;
 * while sampling runs, the study's PIN and developer screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlServiceActivityTest {

    @Rule
    public StandInStudy study = new StandInStudy();

    @Test
    public void startsAfterConsentPausesAndFinishes() throws Exception {
        lanterenXS app = ApplicationProvider.getApplicationContext();
        study.config("PinCode", "4711");
        study.couple(app);
        // A line logged while the logs are being sent stays in the data set, to be sent next time.
        UnisensEventEntry diary = UnisensLogger.getEventLog("Diary");
        UnisensLogger.appendEvent(diary, "before", "sent");
        int port = URI.create(study.server.getBaseUrl()).getPort();
        study.server.stop();
        HttpServer logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        logServer.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            UnisensLogger.appendEvent(diary, "during", "kept");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        logServer.start();
        assertTrue(UploadLog.run());
        logServer.stop(0);
        assertTrue(Files.readString(diary.getEntry().getFile().toPath()).contains(";during;kept"));
        study.server = new StudyServer(study.getRoot(), port);
        study.server.start();
        ControlServiceActivity control = Robolectric.buildActivity(ControlServiceActivity.class).setup().get();

        // Without consent, Start opens the informed consent and sampling does not run.
        control.findViewById(R.id.home_btn_startpause).performClick();
        Intent consent = await(() -> shadowOf(app).peekNextStartedActivity() != null) ? shadowOf(app).getNextStartedActivity() : null;
        assertEquals(InformedConsentActivity.class.getName(), consent.getComponent().getClassName());
        assertFalse(app.isSamplingRunning());

        // With consent given and the study's permissions granted, Start runs sampling; Pause stops it.
        DependencyInjectionKt.getFromDatabaseScope(InformedConsentRepository.class).setInformedConsent(true);
        shadowOf(app).grantPermissions(PreferenceManager.getDefaultSharedPreferences(app).getString("permissions", "").split(";"));
        control = Robolectric.buildActivity(ControlServiceActivity.class).setup().get();
        control.findViewById(R.id.home_btn_startpause).performClick();
        // The start runs on a worker thread behind a dialog, which it dismisses when it is done.
        assertTrue(await(() -> app.isSamplingRunning() && !ShadowDialog.getLatestDialog().isShowing()));

        // Opened while sampling runs, the screen (with its Finish) asks for the study's PIN: a wrong one is refused,
        // the right one lets in. The example study's menu then opens Edit variables and Form tester.
        ControlServiceActivity guarded = Robolectric.buildActivity(ControlServiceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pincode)).setText("1234");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pin.isShowing());
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        ((EditText) pin.findViewById(R.id.pincode)).setText("4711");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(pin.isShowing());
        Menu menu = new MenuBuilder(guarded);
        guarded.onCreateOptionsMenu(menu);
        assertOpens(guarded, menu.findItem(R.id.action_edit_variables), EditVariablesActivity.class);
        assertOpens(guarded, menu.findItem(R.id.action_form_tester), FormTesterActivity.class);

        // The flow runs in the sampling service (its sensor node binds the Bluetooth service); its trigger fires and
        // the nodes log their states.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                Robolectric.buildService(BluetoothService.class).get().onBind(new Intent()));
        ServiceController<SamplingService> sampling = runStarted(app, SamplingService.class);
        EventBus.getDefault().post(new NotificationEvent("com.example.messenger.chat", 12));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // taps within a second count once
        control.findViewById(R.id.home_btn_startpause).performClick();
        assertTrue(await(() -> !app.isSamplingRunning()));
        sampling.destroy();

        // What sampling logged waits to be sent, so finishing is not possible yet. With the server down, Upload fails:
        // its dialog closes and the failure alert shows once, also after the worker has ended.
        assertTrue(control.findViewById(R.id.home_btn_upload).isEnabled());
        assertFalse(control.findViewById(R.id.home_btn_finish).isEnabled());
        study.server.stop();
        control.findViewById(R.id.home_btn_upload).performClick();
        runStarted(app, UploadService.class);
        assertTrue(await(() -> WorkManagerUtil.INSTANCE.getRunningWorkInfoList(WorkManager.getInstance(app), "Upload").isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogs(control, ProgressDialogFragment.class).isEmpty());
        List<AlertDialogFragment> alerts = dialogs(control, AlertDialogFragment.class);
        assertEquals(1, alerts.size());
        assertEquals("All uploads failed.", ((TextView) alerts.get(0).getDialog().findViewById(android.R.id.message)).getText().toString());
        // The logs were not sent, so the Upload work does not end as a success.
        assertEquals(WorkInfo.State.FAILED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("Upload").get().get(0).getState());
        alerts.get(0).getDialog().findViewById(android.R.id.button1).performClick();

        // With the server back, Upload sends the Unisens files.
        study.server = new StudyServer(study.getRoot(), port);
        study.server.start();
        control.findViewById(R.id.home_btn_upload).performClick();
        runStarted(app, UploadService.class);
        File logs = new File(study.getRoot(), "uploads/logs");
        assertTrue(await(control.findViewById(R.id.home_btn_finish)::isEnabled));
        List<String> sent = Arrays.asList(logs.listFiles()[0].list());
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("unisens.xml", "NotificationTrigger_1.csv", "ChangeVariableAction_6.csv")));
        assertFalse(control.findViewById(R.id.home_btn_upload).isEnabled());

        // Finish asks first; approving it uncouples and goes back to coupling.
        control.findViewById(R.id.home_btn_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment approve = dialogs(control, ApproveDialogFragment.class).get(0);
        approve.getDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isCoupledOrPrepared());
        assertEquals(CoupleActivity.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());
    }

    /** The item shows, and tapping it opens the screen, which sets up. */
    private static void assertOpens(ControlServiceActivity control, MenuItem item, Class<? extends Activity> screen) {
        assertTrue(item.isVisible());
        control.onOptionsItemSelected(item);
        Intent opened = shadowOf(control).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(screen, opened).setup();
    }

    /** The dialogs of that kind the control screen shows. */
    private static <T extends DialogFragment> List<T> dialogs(ControlServiceActivity control, Class<T> kind) {
        return control.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()
                .stream().filter(kind::isInstance).map(kind::cast).collect(Collectors.toList());
    }

    private static <T extends Service> ServiceController<T> runStarted(lanterenXS app, Class<T> service) {
        Intent next = shadowOf(app).getNextStartedService();
        while (!service.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedService();
        }
        return Robolectric.buildService(service, next).create().startCommand(0, 1);
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + Duration.ofSeconds(60).toMillis();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
