/*
 * Drives FormEntryActivity under Robolectric with the "mood" form registered in the forms
 * provider, checking saving, taps while loading, service unbinding, answer validation and
 * reopening a saved instance. registerForm runs before each test, copying the form resource into
 * the files dir and inserting its row. openForm builds the activity with an ACTION_EDIT intent for
 * that row and waits for the first question view. theItem and touchScale reach the single EQ-5D
 * widget and answer it with a synthetic touch. Results are read back from the instance file, the
 * instance provider and the activity's result intent.
 */
package org.raltalor.collect.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.services.formentry.FormEntryService;
import com.lanteren.xs.android.stdlib.itemformats.EQ5DItemFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns;
import org.raltalor.collect.android.provider.InstanceProviderAPI;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import org.raltalor.collect.android.views.ODKView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the example study's form "mood" (one EQ-5D item, required, at least 10) in FormEntryActivity
 * as the app opens it: a forms-provider URI with ACTION_EDIT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormEntryActivityTest.HostApplication.class)
public class FormEntryActivityTest {

    /** The application the form screen runs in (the app's own application class is not built yet). */
    public static class HostApplication extends Application implements FormEntryHost {
        /**
         * Hands the window back unchanged; kiosk mode and animations are both off.
         */
        @Override public Window setWindowFlags(Window window) { return window; }
        @Override public boolean isKioskMode() { return false; }
        @Override public boolean useAnimations() { return false; }
        /**
         * Instance and temporary image files go under the application's files dir, and the cache
         * path is its cache dir.
         */
        @Override public String getInstancesPath() { return getFilesDir() + "/instances"; }
        @Override public String getTmpImagePath() { return getFilesDir() + "/image"; }
        @Override public String getCachePath() { return getCacheDir().getPath(); }
        /**
         * The returned intent carries the flow node in a "destination" extra and is limited to
         * this package.
         */
        @Override public Intent getIntentToFlowNode(Context context, int flowNode) {
            return new Intent("flowNode").setPackage(getPackageName()).putExtra("destination", flowNode);
        }
        @Override public Intent getHomeScreenIntent(Context context) { return new Intent(Intent.ACTION_MAIN); }
        /**
         * Toasts go through Toast.makeText, so ShadowToast can read them back in the tests below.
         */
        @Override public void showToast(CharSequence message, int length) { Toast.makeText(this, message, length).show(); }
    }

    /**
     * Both fields are set in registerForm before each test; formUri is the provider row of the
     * copied form.
     */
    private Application app;
    private Uri formUri;

    @Before
    public void registerForm() throws Exception {
        // This is the HostApplication named in @Config.
        app = (Application) androidx.test.core.app.ApplicationProvider.getApplicationContext();
        File form = new File(app.getFilesDir(), "forms/mood.xml");
        form.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/example-form-mood.xml")) {
            // REPLACE_EXISTING lets the copy succeed even when the file is already there.
            Files.copy(in, form.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ContentValues values = new ContentValues();
        // The display name is stored with the form row. The form id "mood" is what a saved
        // instance reports in JR_FORM_ID.
        values.put(FormsColumns.DISPLAY_NAME, "How are you?");
        values.put(FormsColumns.JR_FORM_ID, "mood");
        values.put(FormsColumns.FORM_FILE_PATH, form.getAbsolutePath());
        // insert returns the new row's URI, which the ACTION_EDIT intents open.
        formUri = app.getContentResolver().insert(FormsColumns.CONTENT_URI, values);
    }

    private ActivityController<FormEntryActivity> openForm() {
        ActivityController<FormEntryActivity> controller = Robolectric.buildActivity(FormEntryActivity.class,
                new Intent(Intent.ACTION_EDIT, formUri)).setup();
        // setup() takes the activity to resumed, but the form loads in the background, so the
        // helper waits for the question view.
        awaitUntil(() -> controller.get().mCurrentView instanceof ODKView);
        return controller;
    }

    /** Runs the main looper until the condition holds; the form tasks run on background threads. */
    private static void awaitUntil(java.util.function.BooleanSupplier condition) {
        // The condition is checked before each pass, so one that already holds returns at once.
        // The assert fails with "timed out" once 20 seconds have gone by.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    private static EQ5DItemFormat theItem(FormEntryActivity activity) {
        ODKView view = (ODKView) activity.mCurrentView;
        // Fails unless the screen shows exactly one widget; any widget type other than
        // EQ5DItemFormat throws ClassCastException.
        assertEquals(1, view.getWidgets().size());
        return (EQ5DItemFormat) view.getWidgets().get(0);
    }

    /** Touches the scale a quarter of the way down, which answers 75 (or 0 if it has no height). */
    private static int touchScale(EQ5DItemFormat item) {
        View scale = item.findViewById(R.id.scale);
        long now = SystemClock.uptimeMillis();
        // Example: a scale 400 px high is touched at y = 100, a quarter of the way down; x is
        // fixed at 1.
        float y = scale.getHeight() / 4f;
        scale.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        return scale.getHeight() > 0 ? 75 : 0;
    }

    @Test
    public void answeredFormIsSavedAsCompleteInstance() throws Exception {
        ActivityController<FormEntryActivity> controller = openForm();
        FormEntryActivity activity = controller.get();
        EQ5DItemFormat item = theItem(activity);
        // The answer is read right after ACTION_DOWN, with no ACTION_UP sent, so the item must set
        // it on the down event.
        int expected = touchScale(item);
        assertEquals(expected, item.getAnswer().getValue());
        // the marker sits on the scale where it was touched
        shadowOf(Looper.getMainLooper()).idle();
        View scale = item.findViewById(R.id.scale);
        // The marker is the first child of the frame layout.
        View marker = ((ViewGroup) item.findViewById(R.id.frameLayout)).getChildAt(0);
        int[] scaleAt = new int[2], markerAt = new int[2];
        scale.getLocationInWindow(scaleAt);
        marker.getLocationInWindow(markerAt);
        // The marker's centre must be within 1 px of the touch point. For a scale at y 200 and 400
        // px high that point is 300, which a 30 px marker at y 285 meets.
        assertEquals(scaleAt[1] + scale.getHeight() / 4, markerAt[1] + marker.getHeight() / 2, 1);

        // The form has one question, so forward on it ends the form, saves it and finishes the
        // activity.
        activity.onNavButtonClick(activity.findViewById(R.id.forwardButton));
        awaitUntil(activity::isFinishing);

        String instancePath = activity.getInstancePath();
        String xml = new String(Files.readAllBytes(new File(instancePath).toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<health>" + expected + "</health>"));
        // Looks the instance up by its file path; exactly one row must exist, marked complete and
        // tied to form id mood.
        try (Cursor c = app.getContentResolver().query(InstanceColumns.CONTENT_URI, null,
                InstanceColumns.INSTANCE_FILE_PATH + "=?", new String[]{instancePath}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(InstanceProviderAPI.STATUS_COMPLETE, c.getString(c.getColumnIndexOrThrow(InstanceColumns.STATUS)));
            assertEquals("mood", c.getString(c.getColumnIndexOrThrow(InstanceColumns.JR_FORM_ID)));
            // The result intent's data must be the instance URI, built by appending the row's _ID
            // to the instances content URI.
            Uri instanceUri = Uri.withAppendedPath(InstanceColumns.CONTENT_URI,
                    c.getString(c.getColumnIndexOrThrow(InstanceColumns._ID)));
            assertEquals(instanceUri, shadowOf(activity).getResultIntent().getData());
        }
    }

    /** Forward and back while the form still loads do nothing; the form then loads as usual. */
    @Test
    public void navigatingWhileLoadingIsIgnored() {
        List<Runnable> loading = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loading::add); // the load waits until after the taps
        // With the load held back, setup() leaves the activity with no question view when the taps
        // arrive.
        FormEntryActivity activity = Robolectric.buildActivity(FormEntryActivity.class,
                new Intent(Intent.ACTION_EDIT, formUri)).setup().get();
        // Both taps come in before any form task has run; an exception from either fails the test.
        activity.onNavButtonClick(activity.findViewById(R.id.forwardButton));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Restores the default executor and then runs the held tasks; the load must still complete
        // afterwards.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loading.forEach(Runnable::run);
        awaitUntil(() -> activity.mCurrentView instanceof ODKView);
    }

    /** The screen binds the form service once the form has loaded and lets it go when destroyed. */
    @Test
    public void destroyedScreenUnbindsTheFormService() {
        Intent service = new Intent(app, FormEntryService.class);
        // Registers a real FormEntryService binder for that component, so the activity's
        // bindService call gets a connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FormEntryService.class),
                Robolectric.setupService(FormEntryService.class).onBind(service));
        ActivityController<FormEntryActivity> controller = openForm();
        // Takes the activity through pause, stop and destroy, as the system would when closing it.
        controller.pause().stop().destroy();
        // The activity itself is the ServiceConnection, so it must appear among the connections
        // the application has unbound.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(controller.get()));
    }

    private static String toastText() {
        // Reads the text view with id message inside the latest toast's view; with no toast shown
        // this throws a NullPointerException.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void missingOrInvalidAnswerKeepsTheScreen() {
        ActivityController<FormEntryActivity> controller = openForm();
        FormEntryActivity activity = controller.get();
        View forward = activity.findViewById(R.id.forwardButton);
        // Kept so that after both refused taps the test can check that the same view object is
        // still showing.
        View screen = activity.mCurrentView;

        // Forward with no answer must be refused with the required-answer message.
        activity.onNavButtonClick(forward);
        assertEquals(activity.getString(R.string.form_required_answer), toastText());

        EQ5DItemFormat item = theItem(activity);
        View scale = item.findViewById(R.id.scale);
        long now = SystemClock.uptimeMillis();
        // the bottom of the scale answers 0, below the form's minimum of 10
        scale.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, scale.getHeight(), 0));
        activity.onNavButtonClick(forward);
        assertEquals("Please rate at least 10.", toastText());

        // Identity check: the same view object means the screen never moved on.
        assertTrue(screen == activity.mCurrentView);
        assertFalse(activity.isFinishing());
        // Neither refused attempt wrote an instance row.
        try (Cursor c = app.getContentResolver().query(InstanceColumns.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** An instance URI opens the saved answers again; saving once more updates its row. */
    @Test
    public void savedInstanceReopensWithItsAnswer() throws Exception {
        // First pass: answer, save and finish, keeping the answer value and the instance URI that
        // comes back.
        FormEntryActivity first = openForm().get();
        touchScale(theItem(first));
        Object answer = theItem(first).getAnswer().getValue();
        first.onNavButtonClick(first.findViewById(R.id.forwardButton));
        awaitUntil(first::isFinishing);
        Uri instanceUri = shadowOf(first).getResultIntent().getData();

        // Opening the instance URI instead of the form URI loads the saved answers into the same
        // instance file.
        FormEntryActivity again = Robolectric.buildActivity(FormEntryActivity.class,
                new Intent(Intent.ACTION_EDIT, instanceUri)).setup().get();
        awaitUntil(() -> again.mCurrentView instanceof ODKView);
        assertEquals(first.getInstancePath(), again.getInstancePath());
        // The restored answer is read from the widget's prompt rather than from getAnswer.
        assertEquals(answer, theItem(again).getPrompt().getAnswerValue().getValue());
        again.onNavButtonClick(again.findViewById(R.id.forwardButton));
        awaitUntil(again::isFinishing);
        // Saving again returns the same URI and leaves one row, so the row is updated, not
        // duplicated.
        assertEquals(instanceUri, shadowOf(again).getResultIntent().getData());
        try (Cursor c = app.getContentResolver().query(InstanceColumns.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
