/*
 * Drives the study control screen. It shows study and app details, starts or pauses sampling,
 * uploads pending results and logs, refreshes, finishes by uncoupling, and recouples sensors. Each
 * click handler and upload event ends in updateButtons, which reads the pending counts, the
 * sampling and prepared flags and several database tables to decide what is enabled. Starting
 * sampling runs on a worker thread that the start dialog launches when it shows. Uploads run in
 * UploadService and report back through EventBus events, which arrive only between onResume and
 * onPause.
 */
package com.lanteren.xs.android.core.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.activities.CoupleActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.database.model.Lib;
import com.lanteren.xs.android.core.database.model.Study;
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository;
import com.lanteren.xs.android.core.databinding.ControlServiceFragmentBinding;
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentCoupleSensorsActivity;
import com.lanteren.xs.android.core.sampling.screen.ActiveScreens;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.services.UploadService;
import com.lanteren.xs.android.core.utils.ThrottledOnClickListener;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.ThreadMode;
import org.raltalor.collect.android.provider.InstanceProviderAPI;

import timber.log.Timber;

public class ControlServiceFragment extends Fragment implements Observer, ProgressDialogFragment.CancelUploadDialogListener {
    private final static String TAG = "ControlServiceFragment";

    private final static String PROGRESS_DIALOG = "PROGRESS_DIALOG";
    private final static String ALERT_DIALOG = "ALERT_DIALOG";
    private final static String APPROVE_DIALOG = "APPROVE_DIALOG";
    private final static String PIN_DIALOG = "PIN_DIALOG";

    private MaterialDialog startStudyDialog;
    /**
     * Worker that runs startStudy. A new one is created for each start click and started by the
     * start dialog's show listener.
     */
    private Thread thread;

    /**
     * True from the upload click until an UploadFinishEvent or UploadFailedEvent arrives.
     */
    private Boolean mUploadRunning = false;
    /**
     * Progress dialog of the current upload. It is non-null after an upload click and reset to
     * null after a failure event, so events that arrive later skip the dialog.
     */
    private ProgressDialogFragment mProgressDialogFragment;

    Button uploadButton;
    Button startPauseButton;
    Button finishButton;
    Button syncButton;
    Button recoupleButton;

    TextView studyText;
    TextView probandText;
    TextView appVersionText;
    TextView appVersionCodeText;
    TextView versionText;
    TextView samplingDayText;

    /**
     * Blocks re-entry into start/pause. It is cleared right after stopping, or by startStudy once
     * sampling has been started or an outdated library has stopped the start.
     */
    private boolean isClicked;
    private InformedConsentRepository informedConsentRepository;

    private ControlServiceFragmentBinding binding;

    public ControlServiceFragment() {
    }

    private void activateButton(Button button) {
        button.setEnabled(true);
        button.setTextColor(getResources().getColor(R.color.lanteren_primary));
    }

    /**
     * Builds the non-cancelable, indeterminate dialog shown while sampling starts. Its show
     * listener starts the worker, so setStartPauseButton must assign thread before calling show.
     * When onResume shows the dialog again for a thread that is still alive, the isAlive check
     * stops it being started twice, since Thread.start on a running thread throws
     * IllegalThreadStateException.
     */
    private void createStartStudyDialog() {
        startStudyDialog = new MaterialDialog.Builder(getActivity()).title(R.string.please_wait).content(R.string.starting_study).progress(true, 0).progressIndeterminateStyle(false)
                .cancelable(false)
                .widgetColorRes(R.color.lanteren_primary)
                .negativeColorRes(R.color.lanteren_primary)
                .build();
        startStudyDialog.setOnShowListener(di -> {
            if (!thread.isAlive()) {
                thread.start();
            }
        });
    }

    private void deactivateButton(Button button) {
        button.setEnabled(false);
        button.setTextColor(getResources().getColor(R.color.lanteren_grey));
    }

    /**
     * Counts form instances whose status is anything but submitted by querying the instance
     * content provider. A null cursor is logged and leaves the count at 0. Any exception is logged
     * and also returns 0, so a failing provider makes it look as if nothing is pending. The cursor
     * is closed in finally on every path.
     */
    private int getUntransmittedResults() {
        Cursor cursor = null;
        int count = 0;
        String whereClause = "status!=?";
        String[] whereArgs = new String[]{"submitted"};

        try {
            cursor =
                    lanterenXS.getInstance().getContentResolver()
                            .query(InstanceProviderAPI.InstanceColumns.CONTENT_URI, null, whereClause,
                                    whereArgs, null);

            if(cursor != null) {
                count = cursor.getCount();
            } else {
                Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
            }
        } catch(Exception e) {
            Timber.log(Log.ERROR, e);
            return 0;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Finish asks for approval first. On approval the app is uncoupled and CoupleActivity becomes
     * the root of a new task via makeRestartActivityTask; this activity then finishes so it cannot
     * be returned to.
     */
    private void setFinishButton() {
        finishButton.setOnClickListener(view -> {
            ApproveDialogFragment approveDialogFragment = new ApproveDialogFragment();
            approveDialogFragment.setTitle(getString(R.string.dialog_approve_finish_title));
            approveDialogFragment.setMessage(getString(R.string.dialog_approve_finish_message));
            approveDialogFragment.show(getChildFragmentManager(), APPROVE_DIALOG);
            approveDialogFragment.setApproveDialogListener(new ApproveDialogFragment.ApproveDialogListener() {
                @Override
                public void onApproveDialog(Boolean isApproved) {
                    if (isApproved) {
                        lanterenXS.getInstance().uncouple();
                        Intent i = Intent.makeRestartActivityTask(new Intent(getActivity(), CoupleActivity.class).getComponent());
                        startActivity(i);
                        getActivity().finish();
                    }
                }
            });
        });
    }

    /**
     * What recouple does depends on whether sensor rows are stored. With at least one row, the
     * sensor tables are cleared and the buttons refreshed, so the label switches to couple. With
     * none, the informed-consent sensor coupling screen opens. A SQLException from either the
     * query or the clear shows the not-cleared toast.
     */
    private void setRecoupleButton() {
        recoupleButton.setOnClickListener(view -> {
            StudyDatabaseHelper helper = lanterenXS.getInstance().getDbHelper();
            try {
                if(helper.getLanterenSensorDao().queryForAll().size() > 0) {
                    StudyDatabaseHelper.clearSensorTables(helper.getConnectionSource());
                    lanterenXS.getInstance().showToast(getString(R.string.recouple_sensors_cleared), Toast.LENGTH_LONG);
                    updateButtons();
                } else {
                    startActivity(new Intent(requireContext(), InformedConsentCoupleSensorsActivity.class));
                }
            } catch(SQLException e) {
                Timber.e(e);
                lanterenXS.getInstance().showToast(getString(R.string.recouple_sensors_not_cleared), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * isClicked makes a tap ignored while a start is in flight. Stopping happens at once on the
     * main thread and also removes the action bar's up indicator. Starting builds a worker thread
     * for startStudy and shows the dialog, whose show listener starts that thread.
     */
    private void setStartPauseButton() {
        startPauseButton.setOnClickListener(new ThrottledOnClickListener(view -> {
            if (!isClicked) {
                isClicked = true;
                if (lanterenXS.getInstance().isSamplingRunning()) {
                    lanterenXS.getInstance().stopSampling();
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    actionBar.setHomeAsUpIndicator(null);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    isClicked = false;
                } else {
                    thread = new Thread(() -> {
                        // Gives the worker thread a Looper, which Android requires before a
                        // Handler can be created on it.
                        Looper.prepare();
                        startStudy();
                        // Dialog.dismiss may be called from any thread: it posts to the dialog's thread.
                        startStudyDialog.dismiss();
                    });
                    startStudyDialog.show();
                }
                // Runs right after the click. For a start this is before the worker has begun
                // sampling, and startStudy itself never calls updateButtons.
                getActivity().invalidateOptionsMenu();
                updateButtons();
            }
            return null;
        }));
    }

    private void setSyncButton() {
        syncButton.setOnClickListener(view -> {
            // Opens CoupleActivity with a REFRESH extra of true. Unlike finish, it does not
            // restart the task.
            Intent intent = new Intent(getActivity(), CoupleActivity.class);
            intent.putExtra("REFRESH", true);
            startActivity(intent);
        });
    }

    /**
     * The fragment is set as the cancel listener so that the dialog's Cancel button stops
     * UploadService. The outcome comes back through onEventMainThread(UploadFinishEvent) or
     * onEventMainThread(UploadFailedEvent).
     */
    private void setUploadButton() {
        uploadButton.setOnClickListener(view -> {
            mProgressDialogFragment = ProgressDialogFragment.newInstance();
            mProgressDialogFragment.setTitle(getString(R.string.upload_to_server));
            mProgressDialogFragment.setMessage("Uploading...");
            mProgressDialogFragment.show(getChildFragmentManager(), PROGRESS_DIALOG);
            mProgressDialogFragment.setCancelUploadDialogListener(this);
            UploadService.start(getActivity());
            // onCreate reads this flag to skip the PIN prompt while an upload is in progress.
            mUploadRunning = true;
        });
    }

    /**
     * Shows the result alert only while attached, since getString and getChildFragmentManager need
     * an attached fragment. Otherwise the message is dropped.
     */
    private void showAlert(String message) {
        if (isAdded()) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
            alertDialogFragment.setMessage(message);
            alertDialogFragment.setTitle(getString(R.string.upload_to_server));
            alertDialogFragment.show(getChildFragmentManager(), ALERT_DIALOG);
        }
    }

    /**
     * Runs on the worker thread. It initialises the application, then refuses to start if any
     * stored library has a version below MIN_LIB_VERSION, showing a toast. Example: with
     * MIN_LIB_VERSION 3 and libraries at 3 and 2, the second one stops the start. A SQLException
     * while reading the libraries is only logged, and sampling starts anyway.
     */
    private void startStudy() {
        lanterenXS.getInstance().init();

        try {
            for(Lib lib : lanterenXS.getInstance().getDbHelper().getLibDao().queryForAll()) {
                if(lanterenXS.MIN_LIB_VERSION > lib.version) {
                    lanterenXS.getInstance().showToast(lanterenXS.getInstance().getString(R.string.error_study_outdated_please_contact_manager), Toast.LENGTH_LONG);
                    isClicked = false;
                    return;
                }
            }
        } catch(SQLException e) {
            Timber.log(Log.ERROR, e);
            e.printStackTrace();
        }

        lanterenXS.getInstance().startSampling();

        isClicked = false;
    }

    /**
     * Derives every button state from pending data and the sampling state. Data is pending when
     * there are unsubmitted instances or untransmitted logs, and the upload label then shows both
     * counts. While sampling runs, upload, sync and finish are disabled. When stopped with pending
     * data, upload and sync are enabled and finish stays disabled. When stopped with nothing
     * pending, upload is disabled and sync and finish are enabled. Example: 2 results, 0 logs, not
     * sampling gives an enabled upload labelled with 2 and 0, and a disabled finish.
     */
    private void updateButtons() {
        int untransmittedResults = getUntransmittedResults();
        int untransmittedLogs = UnisensLogger.getUntransmittedLogs();

        if (untransmittedResults > 0 || untransmittedLogs > 0) {
            uploadButton.setText(getString(R.string.upload_to_server_txt, untransmittedResults, untransmittedLogs));

            if (lanterenXS.getInstance().isSamplingRunning()) {
                deactivateButton(uploadButton);
                deactivateButton(syncButton);
                deactivateButton(finishButton);
            } else {
                activateButton(uploadButton);
                activateButton(syncButton);
                deactivateButton(finishButton);
            }

        } else {
            uploadButton.setText(R.string.main_upload);

            if (lanterenXS.getInstance().isSamplingRunning()) {
                deactivateButton(uploadButton);
                deactivateButton(syncButton);
                deactivateButton(finishButton);
            } else {
                deactivateButton(uploadButton);
                activateButton(syncButton);
                activateButton(finishButton);
            }
        }

        if (lanterenXS.getInstance().isSamplingRunning()) {
            startPauseButton.setText(R.string.main_pause);
            Drawable img2 = getResources().getDrawable(R.drawable.ic_pause_button);
            startPauseButton.setCompoundDrawablesWithIntrinsicBounds(null, img2, null, null);

        } else {
            startPauseButton.setText(R.string.main_start);
            Drawable img2 = getResources().getDrawable(R.drawable.ic_start);
            startPauseButton.setCompoundDrawablesWithIntrinsicBounds(null, img2, null, null);
        }

        // Start/pause is usable only once the application reports it is prepared, whatever the
        // sampling state.
        if (lanterenXS.getInstance().isPrepared()) {
            activateButton(startPauseButton);
        } else {
            deactivateButton(startPauseButton);
        }

        // Recouple is visible only when an algorithm row exists and informed consent is accepted.
        // It is enabled only when sampling is stopped and the app is prepared. Its label and icon
        // offer clear when sensors are stored and couple otherwise, matching the branch taken in
        // setRecoupleButton. A SQLException hides it.
        try {
            StudyDatabaseHelper helper = lanterenXS.getInstance().getDbHelper();
            boolean hasAlgorithm = helper.getAlgorithmDao().queryForAll().size() > 0;
            // hasAlgorithm short-circuits, so the consent repository is queried only when an
            // algorithm row exists.
            boolean informedConsentDeclared = hasAlgorithm && informedConsentRepository.isInformedConsentAccepted();
            if(hasAlgorithm && informedConsentDeclared) {
                recoupleButton.setVisibility(View.VISIBLE);

                if (!lanterenXS.getInstance().isSamplingRunning() && lanterenXS.getInstance().isPrepared()) {
                    activateButton(recoupleButton);
                } else {
                    deactivateButton(recoupleButton);
                }

                boolean hasSensors = helper.getLanterenSensorDao().queryForAll().size() > 0;
                recoupleButton.setText(hasSensors ? R.string.recouple_sensors_label_clear : R.string.recouple_sensors_label_couple);
                Drawable img2 = getResources().getDrawable(hasSensors ? R.drawable.ic_clear : R.drawable.ic_connect);
                recoupleButton.setCompoundDrawablesWithIntrinsicBounds(null, img2, null, null);
            } else {
                recoupleButton.setVisibility(View.GONE);
            }

        } catch(SQLException e) {
            Timber.e(e);

            recoupleButton.setVisibility(View.GONE);
        }

        // The day text is refreshed here only while sampling runs. The not-running text comes from
        // updateSamplingDayText via onResume or the observer.
        if (lanterenXS.getInstance().isSamplingRunning()) {
            updateSamplingDayText();
        }
    }

    /**
     * Checks isAdded because the observer reaches this method through runOnUiThread, and
     * getResources needs an attached fragment.
     */
    private void updateSamplingDayText() {
        if (isAdded()) {
            if (lanterenXS.getInstance().isSamplingRunning()) {
                // Expects the SamplingDay variable to exist while sampling runs; its value is
                // appended to the label.
                Variable v = Variables.getInstance().get("SamplingDay");
                samplingDayText.setText(getResources().getString(R.string.control_sampling_day) + " " + v.getValue());
            } else {
                samplingDayText.setText(getResources().getString(R.string.control_sampling_day) + " Visible if study is running");
            }
        }
    }

    /**
     * Called by the progress dialog's Cancel button. It stops UploadService only while attached,
     * because getActivity returns null otherwise.
     */
    @Override
    public void onCancelProgressDialog() {
        if (isAdded()) {
            UploadService.stop(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The retained instance keeps mUploadRunning, thread and mProgressDialogFragment across
        // configuration changes, and onCreate is not called again when the activity is recreated.
        setRetainInstance(true);
        this.informedConsentRepository = com.lanteren.xs.android.core.di.DependencyInjectionKt.getFromDatabaseScope(InformedConsentRepository.class);

        // The PIN prompt appears only on a fresh creation with no upload running. PinCode must
        // hold a value other than the two excluded here, and sampling must already be running.
        if (savedInstanceState == null && !mUploadRunning) {
            if (!lanterenXS.getInstance().config.PinCode.equals("") && !lanterenXS.getInstance().config.PinCode.equals("0")) {
                if (lanterenXS.getInstance().isSamplingRunning()) {
                    new PinDialogFragment().show(getChildFragmentManager(), PIN_DIALOG);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.control_service_fragment, container, false);
        binding = ControlServiceFragmentBinding.bind(view);

        uploadButton = binding.homeBtnUpload;
        startPauseButton = binding.homeBtnStartpause;
        finishButton = binding.homeBtnFinish;
        syncButton = binding.homeBtnSync;
        recoupleButton = binding.homeBtnRecouple;

        studyText = binding.controlStudyId;
        probandText = binding.controlProbandId;
        appVersionText = binding.controlAppVersionName;
        appVersionCodeText = binding.controlAppVersionCode;
        versionText = binding.controlStudyVersionId;
        samplingDayText = binding.controlSamplingDay;

        // The dialog and click listeners are rebuilt for each new view, because every onCreateView
        // produces new Button objects.
        createStartStudyDialog();
        setUploadButton();
        setStartPauseButton();
        setFinishButton();
        setSyncButton();
        setRecoupleButton();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears view references so the retained fragment does not keep the destroyed view
        // hierarchy alive.
        binding = null;
        uploadButton = null;
        startPauseButton = null;
        finishButton = null;
        syncButton = null;
        recoupleButton = null;
        studyText = null;
        probandText = null;
        appVersionText = null;
        appVersionCodeText = null;
        versionText = null;
        samplingDayText = null;
    }

    /**
     * Handles completion only when a progress dialog exists: it clears mUploadRunning, closes the
     * dialog and alerts. A null result uses the all message with the word All. Otherwise entries
     * whose value starts with Error are counted, and the last one met in map iteration order is
     * appended. Example: three entries with two errors give a count of 2 plus one error text. With
     * no errors, the alert reports the number of entries. Buttons are refreshed in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadService.UploadFinishEvent uploadFinishEvent) {

        if (mProgressDialogFragment != null) {
            mUploadRunning = false;
            HashMap<String, String> result = uploadFinishEvent.getResult();

            mProgressDialogFragment.cancel();
            if (result == null) {
                showAlert(getString(R.string.server_res_alert_message_all, "All"));
            } else {
                int errorNumber = 0;
                String errorMessage = "";
                for (Map.Entry<String, String> res : result.entrySet()) {
                    if (res.getValue().startsWith("Error")) {
                        errorNumber++;
                        errorMessage = res.getValue();
                    }
                }
                if (errorNumber > 0) {
                    showAlert(getString(R.string.server_res_alert_message_all, Integer.toString(errorNumber)) + "\n" + errorMessage);
                } else {
                    showAlert(getString(R.string.server_res_alert_message_any, result.size()));
                }
            }
        }

        updateButtons();
    }

    /**
     * A failed upload ends without a finish event: it closes
     * the dialog with the failure alert, and the events that follow find no dialog to report in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEventMainThread(UploadService.UploadFailedEvent uploadFailedEvent) {
        onEventMainThread(new UploadService.UploadFinishEvent(null));
        mProgressDialogFragment = null;
    }

    /**
     * Mirrors onResume. Events, the SamplingDay observer and the ActiveScreens entry are all
     * removed, so no callbacks arrive while paused. The start dialog is dismissed here, and
     * onResume shows it again if the worker is still alive.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

        if (startStudyDialog != null && startStudyDialog.isShowing()) {
            startStudyDialog.dismiss();
        }

        // onResume registers the observer again.
        Variable samplingDay = Variables.getInstance().get("SamplingDay");
        // Null when no SamplingDay variable is defined.
        if (samplingDay != null) {
            samplingDay.deleteObserver(this);
        }

        ActiveScreens.getInstance().remove(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActiveScreens.getInstance().add(TAG);
        EventBus.getDefault().register(this);

        try {
            StudyDatabaseHelper dbHelper = lanterenXS.getInstance().getDbHelper();

            // Header texts and the observer are set only when a study row exists, and the first
            // row is used. Adding the observer here and removing it in onPause keeps one
            // registration per resume.
            if (dbHelper.getStudyDao().queryForAll().size() > 0) {
                Study study = (dbHelper.getStudyDao().queryForAll()).get(0);
                studyText.setText(getResources().getString(R.string.control_study_id) + " " + study.name);
                probandText.setText(getResources().getString(R.string.control_proband_id) + " " + study.probandSimpleId);
                appVersionText.setText(getResources().getString(R.string.control_app_version_name) + " " + lanterenXS.getInstance().getAppVersionName());
                appVersionCodeText.setText(getResources().getString(R.string.control_app_version) + " " + lanterenXS.getInstance().getAppVersion());
                versionText.setText(getResources().getString(R.string.control_study_version_id) + " " + study.version);
                Variables.getInstance().get("SamplingDay").addObserver(this);
                updateSamplingDayText();
            }
        } catch (SQLException e) {
            Timber.e(e);
        }

        // A start still running from before the pause gets its dialog back. The show listener sees
        // the thread alive and does not start it again.
        if (thread != null && thread.isAlive()) {
            startStudyDialog.show();
        }

        updateButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Observer callback for SamplingDay, which may arrive off the main thread, so the text update
     * is posted to the UI thread. It is skipped when the fragment is detached.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> updateSamplingDayText());
        }
    }

    /**
     * Shows the current and total uploaded file counts in the dialog if one exists. It also
     * refreshes the buttons so the pending counts follow the upload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEventMainThread(UploadService.UploadProgressEvent uploadProgressEvent) {
        if (mProgressDialogFragment != null) {
            mProgressDialogFragment.setMessage(getString(R.string.progress_msg_uploaded_files, uploadProgressEvent.getCurrent(), uploadProgressEvent.getTotal()));
        }
        updateButtons();
    }
}
