/*
 * Shows the settings screen from the preferences XML resource and wires its actions: sending debug
 * logs, making hidden study warnings visible again, opening the system sound settings and
 * installing Google Play services. A shared-preference listener, registered in onResume and
 * removed in onPause, keeps the font size summary current. The debug log upload runs in a static
 * UploadAsyncTask field, so it can outlive the activity; a new task starts only when none is
 * running, onResume reattaches the progress dialog to a running task, and onDestroy deletes the
 * log files only when no task is running. Content views, the menu inflater, the action bar and
 * several lifecycle events are routed through a lazily created delegate object.
 */
package com.lanteren.xs.android.core.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.c_2;
import androidx.appcompat.app.f;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import c.a.a_2;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.j256.ormlite.dao.Dao;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.database.model.StudyWarning;
import com.lanteren.xs.android.core.informedconsent.fragments.PermissionFragment;
import com.lanteren.xs.android.core.utils.AndroidVersionUtil;
import com.lanteren.xs.android.core.debuglog.generatefiles.LogFileCreator;
import com.lanteren.xs.android.core.utils.UploadDebugLogs;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * This class handles the preference screen. Here are keys that are used in
 * preferences.
 */
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Keys to save some preferences
     */
    public static String KEY_PROTOCOL = "protocol";
    public static String KEY_USERNAME = "username";
    public static String KEY_PASSWORD = "password";
    public static String KEY_PROBAND_ID = "proband_id";
    public static String KEY_PROBAND_INFO = "proband_info";
    public static String KEY_STUDY_ID = "study_id";
    public static String KEY_PREPARED = "isPrepared";
    public static String KEY_SAMPLING_STARTED = "isStarted";
    public static String KEY_COUPLED = "isCoupled";
    public static String KEY_COUPLE_URL = "couple_url";
    public static String KEY_CRASH_REPORTS = "crash_report";
    public static String KEY_SHOW_SPLASH = "showSplash";
    public static String KEY_SPLASH_PATH = "splashPath";
    public static String KEY_FIRST_RUN = "firstRun";
    // Keys for Google Play Services
    public static String KEY_PLAY_SERVICES_AVAILABLE = "play_services_available";
    public static String KEY_PLAY_SERVICES_NOT_WANTED = "play_services_not_wanted";
    // key for app version check
    public static String KEY_LAST_VERSION = "lastVersion";
    // key for server url
    public static String KEY_SERVER_URL = "server_url";
    // key to save the font size
    public static String KEY_FONT_SIZE = "font_size";

    /**
     * Request code for the image chooser.
     */
    protected static final int IMAGE_CHOOSER = 0;

    // to track if the debug logs are being uploaded
    private static UploadAsyncTask uploadDebugLogsThread;
    /**
     * Holds this instance so the anonymous click listener can pass it as the host activity for the
     * Play services error dialog.
     */
    Activity activity;
    /**
     * Built in onCreate from the app's debug log directory; the upload task writes both files and
     * onDestroy deletes them.
     */
    private String logcatFilePath, lanterenLogPath;

    /**
     * Filled by ButterKnife.bind in onCreate, which runs after setContentView, so the layout must
     * contain both ids.
     */
    @BindView(R.id.installPlayServices)
    Button installPlayServices;

    @BindView(R.id.resetVariables)
    Button resetButton;

    /**
     * Created once in onCreate; a running task keeps a reference to it through setDialog, which
     * onResume refreshes.
     */
    private MaterialDialog uploadLogsDialog;

    /**
     * Created on first use by getDelegate; read it only through that method.
     */
    private f mDelegate;

    /**
     * Static so any Context can show it; the two listeners are passed through unchanged, paired
     * with the restart and cancel labels.
     */
    public static void showCrashReportDialog(Context context, DialogInterface.OnClickListener onRestartListener,
                                             DialogInterface.OnClickListener onCancelListener) {
        new c_2.a_2(context).a(context.getString(R.string.crash_report_dialog_title))
                .b(context.getString(R.string.crash_report_dialog_message))
                .a(context.getString(R.string.restart), onRestartListener)
                .b(context.getString(R.string.cancel), onCancelListener)
                .b().show();
    }

    /**
     * This method loads the preferences from xml and sets up the buttons and
     * the preference click handlers.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        // The two delegate calls come before super.onCreate, and the second one receives the saved
        // state.
        getDelegate().i();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);

        // The findPreference lookups below depend on keys in this XML; findPreference returns null
        // for a missing key, and the calls made on the result then throw.
        addPreferencesFromResource(R.xml.preferences);

        // Reaches the override further down, which passes the layout id to the delegate instead of
        // to PreferenceActivity.
        setContentView(R.layout.preferences);

        // Must follow setContentView so the two bound button ids exist in the view tree.
        ButterKnife.bind(this);

        setTitle(getString(R.string.title_settings));
        lanterenXS.getInstance().setWindowFlags(getWindow());
        activity = this;

        // Both files share one directory; if the debug logs path is /logs, the files are
        // /logs/logcat.txt and /logs/lanterenLog.txt.
        this.logcatFilePath = lanterenXS.getInstance().getDebugLogsPath() + File.separator + "logcat.txt";
        this.lanterenLogPath = lanterenXS.getInstance().getDebugLogsPath() + File.separator + "lanterenLog.txt";

        installPlayServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is visible only when updateButtons found a user-recoverable result,
                // so the current availability code is passed on with request code 9000.
                GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()), activity, 9000)
                        .show();
            }
        });
        // Sets the summary once at start; later changes arrive through onSharedPreferenceChanged.
        updateFontSize();

        Preference sendDebugInfo = findPreference("send_debug_information");
        PreferenceCategory clientPref = (PreferenceCategory) findPreference("client");
        // Removed when there is no proband info or the flavor lacks permission; the click listener
        // below is still set on the removed preference, which is then not shown.
        if (lanterenXS.getInstance().getProbandInfo() == null || !lanterenXS.getInstance().flavorHasPermission()) {
            clientPref.removePreference(sendDebugInfo);
        }
        sendDebugInfo.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                createLogFileAndTryToSend();
                return true;
            }
        });

        Preference resetWarningShown = findPreference("reset_warning_visibility");
        resetWarningShown.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Clears isHidden one warning at a time; an SQLException stops the loop, so
                // warnings updated before it stay visible, and the failure toast is shown instead.
                try {
                    Dao<StudyWarning, Integer> warningDao = lanterenXS.getInstance().getDbHelper().getWarningDao();
                    List<StudyWarning> warnings = warningDao.queryForAll();
                    for (StudyWarning warning : warnings) {
                        warning.isHidden = false;
                        warningDao.update(warning);
                    }
                    lanterenXS.getInstance().showToast(getString(R.string.reset_warning_visibility_successful), Toast.LENGTH_LONG);
                } catch (SQLException e) {
                    lanterenXS.getInstance().showToast(getString(R.string.reset_warning_visibility_not_successful), Toast.LENGTH_LONG);
                    a_2.a(e);
                }
                return true;
            }
        });

        // The sound settings shortcut is wired only on Android 8.0 and above; on older versions
        // this preference has no click handler here.
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.O)) {
            Preference updateDefaultAlarm = findPreference("alarm_sound");
            updateDefaultAlarm.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivityForResult(new Intent(Settings.ACTION_SOUND_SETTINGS), 0);
                    lanterenXS.getInstance().showToast(getString(R.string.change_default_alarm_sound), Toast.LENGTH_LONG);
                    return true;
                }
            });
        }

        // Built at the end of onCreate, before any click or permission result can start an upload
        // that shows it.
        createSendDialog();
    }

    /**
     * Method to create the dialog which says the user that the log files are
     * being uploaded.
     */
    private void createSendDialog() {
        // Indeterminate progress with cancelable(false) keeps the dialog up until onPostExecute or
        // onPause dismisses it.
        uploadLogsDialog = new MaterialDialog.Builder(this).title(R.string.upload_logs_title)
                .content(R.string.upload_logs_message)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .cancelable(false)
                .widgetColorRes(R.color.primary_color)
                .negativeColorRes(R.color.primary_color)
                .build();
    }

    /**
     * This method builds log files and then uploads them to the server, unless
     * an upload is already running.
     */
    private void createLogFileAndTryToSend() {
        // An AsyncTask can run only once, so a fresh task is created whenever none exists or the
        // old one is not RUNNING; a tap during a running upload does nothing.
        if (uploadDebugLogsThread == null || uploadDebugLogsThread.getStatus() != Status.RUNNING) {
            uploadDebugLogsThread = getAsyncTask();
            // The dialog is attached before execute so that onPostExecute has one to dismiss.
            uploadDebugLogsThread.setDialog(uploadLogsDialog);
            uploadLogsDialog.show();
            uploadDebugLogsThread.execute();
        }
    }

    /**
     * get a new AsyncTask building the logs and then upload them
     */
    private UploadAsyncTask getAsyncTask() {
        return new UploadAsyncTask();
    }

    /**
     * This method checks if the reset button should be enabled and the
     * install button shown. It depends on if there is any variable saved in
     * database (reset) and if a google play service update is possible (install).
     */
    private void updateButtons() {
        // The reset button is enabled when at least one variable row exists; if the query throws,
        // its state is left as it was.
        StudyDatabaseHelper dbHelper = lanterenXS.getInstance().getDbHelper();

        try {
            if (dbHelper.getVariableDao().queryForAll().size() > 0) {
                resetButton.setEnabled(true);
            } else {
                resetButton.setEnabled(false);
            }
        } catch (SQLException e) {
            a_2.a(Log.ERROR, e);
        }

        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // The install button appears only for a non-SUCCESS result the user can resolve, such as
        // Play services needing an update; success and unrecoverable errors both hide it.
        if (result != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                installPlayServices.setVisibility(View.VISIBLE);
            } else {
                installPlayServices.setVisibility(View.GONE);
            }
        } else {
            installPlayServices.setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters the listener for preference changes and dismisses the
     * upload dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so preference changes are handled only while
        // the screen is in front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // Only the dialog is dismissed; the task keeps running, and onResume shows the dialog
        // again if the task is still RUNNING.
        if (uploadLogsDialog != null && uploadLogsDialog.isShowing()) {
            uploadLogsDialog.dismiss();
        }
    }

    /**
     * Registers the listener again and shows the upload dialog while an
     * upload is running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Runs on every resume, so changes to stored variables or to Play services made while the
        // screen was away are shown.
        updateButtons();
        // The static task may have been started by an earlier instance of this activity, so the
        // current dialog is handed to it before being shown.
        if (uploadDebugLogsThread != null && uploadDebugLogsThread.getStatus() == Status.RUNNING) {
            uploadDebugLogsThread.setDialog(uploadLogsDialog);
            uploadLogsDialog.show();
        }
    }

    /**
     * Finishes the activity when the home item is selected.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the home item is handled here; any other item goes to the superclass's
        // onOptionsItemSelected.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Listen to the back key. If pressed, finish activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity on key down; any other key goes to the superclass.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Updates the font size summary when the font size preference changes.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key other than the font size key is ignored.
        if (key.equals(KEY_FONT_SIZE)) {
            updateFontSize();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for the request code PermissionFragment uses are handled; other request
        // codes are ignored.
        if (requestCode == PermissionFragment.PERMISSION_REQUEST_CODE) {
            // The upload starts only if every permission was granted; an empty grantResults array
            // counts as not granted.
            boolean result = grantResults.length > 0;
            // For example, {GRANTED, DENIED} gives true, then true and true, then true and false,
            // so the result is false and the error toast is shown.
            for (int i : grantResults) {
                result &= i == PackageManager.PERMISSION_GRANTED;
            }
            if (result) {
                createLogFileAndTryToSend();
            } else {
                lanterenXS.getInstance().showToast(getString(R.string.grant_permissions_error), Toast.LENGTH_LONG);
            }
        }
    }

    private void updateFontSize() {
        ListPreference listPreference = (ListPreference) this.findPreference(KEY_FONT_SIZE);
        // getEntry gives the label of the stored value, or null when no value is set, which leaves
        // the summary empty.
        listPreference.setSummary(listPreference.getEntry());
    }

    /**
     * Not static, so each task keeps a reference to the activity that created it and uses that
     * activity's log paths and getString.
     */
    class UploadAsyncTask extends AsyncTask<Void, Void, Void> {
        private boolean success;
        private MaterialDialog dialog;

        @Override
        public Void doInBackground(Void... params) {

            // Writes the logcat file and the app log file to the two paths, then stores the upload
            // result for onPostExecute.
            new LogFileCreator().createLogcatFile(logcatFilePath);
            new LogFileCreator().createLanterenLogFile(lanterenLogPath);
            success = UploadDebugLogs.run();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lanterenXS.getInstance().showToast(success ? getString(R.string.upload_logs_success) : getString(R.string.upload_logs_error),
                    Toast.LENGTH_LONG);
            // Dismisses whichever dialog was last attached by setDialog, which may belong to a
            // newer activity instance.
            dialog.dismiss();
            // Clearing the static field lets the next tap or onDestroy treat the upload as
            // finished.
            uploadDebugLogsThread = null;
            super.onPostExecute(result);
        }

        /**
         * Called both before execute and from onResume, so the task always closes the dialog of
         * the activity currently on screen.
         */
        protected void setDialog(MaterialDialog dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * This override and the lifecycle overrides below call super first, then notify the delegate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    public androidx.appcompat.app.a_2 getSupportActionBar() {
        return getDelegate().a();
    }

    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        getDelegate().a(toolbar);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }

    /**
     * The three setContentView overrides and addContentView do not call super; every view passes
     * through the delegate.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        getDelegate().b(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().e();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().d();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the generated log files when this activity is destroyed, unless an upload is
        // still running; missing files are skipped.
        if (uploadDebugLogsThread == null || uploadDebugLogsThread.getStatus() != Status.RUNNING) {
            File logcatFile = new File(logcatFilePath);
            File lanterenLogFile = new File(lanterenLogPath);
            if (logcatFile.exists()) {
                logcatFile.delete();
            }
            if (lanterenLogFile.exists()) {
                lanterenLogFile.delete();
            }
        }
        // The delegate is told about destruction after any log files are deleted.
        getDelegate().g();
    }

    /**
     * Does not call super; invalidation goes only to the delegate.
     */
    @Override
    public void invalidateOptionsMenu() {
        getDelegate().f();
    }

    /**
     * Creates the delegate on first call from this activity with a null second argument, then
     * returns the same one; onCreate triggers this first.
     */
    private f getDelegate() {
        if (mDelegate == null) {
            mDelegate = f.a(this, null);
        }
        return mDelegate;
    }

}
