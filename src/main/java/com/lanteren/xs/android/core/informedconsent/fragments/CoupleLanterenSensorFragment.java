/*
 * Screen where the user picks a sensor through ScanDevicesActivity, fills in algorithm parameters,
 * and runs a capability check before accepting. All UI state goes through dataSubject. Initial
 * validation, the presenter's check status and the no-validator case each build a
 * CoupleSensorFragmentData and pass it to dataSubject.b_. The handler registered in onCreateView
 * applies each value through updateUI. isConfigValid holds the latest combined validator result
 * and gates the check button. The instance is retained, so fields outlive the view and reveal
 * back-stack returns.
 */
package com.lanteren.xs.android.core.informedconsent.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dd.CircularProgressButton;
import com.google.android.material.snackbar.Snackbar;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.bluetooth.features.scandevices.ScanDevicesActivity;
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm;
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable;
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor;
import com.lanteren.xs.android.core.fragments.AlertDialogFragment;
import com.lanteren.xs.android.core.informedconsent.contract.CoupleLanterenSensorContract;
import com.lanteren.xs.android.core.informedconsent.presenter.CoupleLanterenSensorPresenter;
import com.lanteren.xs.android.core.informedconsent.views.AlgorithmParameterView;

import io.reactivex.c.g;
import io.reactivex.c.h;
import io.reactivex.k;

import java.util.List;

public class CoupleLanterenSensorFragment extends AcceptFragment implements CoupleLanterenSensorContract.View {

    /**
     * Matched in onActivityResult; the scan is started on the activity, so the result arrives here
     * only if the activity passes it on.
     */
    public static int MAC_REQUEST_CODE = 1012;

    private CoupleLanterenSensorContract.Presenter presenter;

    /**
     * Latest all-valid result of the parameter validators; buildAlgorithmUI sets it to true when
     * there are none.
     */
    private boolean isConfigValid;

    /**
     * True when onCreateView runs again on this retained instance, detected by uiDisposable still
     * being set; with isRestarted it makes enableValidation pass 1L.
     */
    private boolean isPoppedFromBackstack;
    private boolean isRestarted;

    /**
     * Each holds the result of a c(...) call and is released with a() before being replaced or in
     * onDestroyView.
     */
    private io.reactivex.b.c_2 firstEmittedDisposable;
    private io.reactivex.b.c_2 uiDisposable;
    private io.reactivex.b.c_2 validationDisposable;
    private io.reactivex.b.c_2 checkRunningDisposable;

    @BindView(R.id.sensor_name)
    TextView nameTextView;
    @BindView(R.id.check_sensor)
    CircularProgressButton checkSensor;
    @BindView(R.id.select_sensor_layout)
    LinearLayout selectSensor;
    @BindView(R.id.parameter_placeholder)
    AlgorithmParameterView algorithmParameterView;

    private Snackbar snackbar;

    private io.reactivex.i.a_2<CoupleSensorFragmentData> dataSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields survive view recreation, so onCreate runs once while onCreateView and
        // onDestroyView run per view.
        setRetainInstance(true);
        dataSubject = io.reactivex.i.a_2.a();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called first so AcceptFragment finds the accept button before updateUI uses it; the
        // returned view is discarded.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.couple_sensor_fragment, container, false);
        ButterKnife.bind(this, view);
        checkSensor.setIndeterminateProgressMode(true);
        // Needs setPresenter to have been called before the view is created.
        getActivity().setTitle(String.format(getString(R.string.couple_sensor_title), presenter.getAlgorithm().getDisplayName()));
        isRestarted = savedInstanceState != null;
        // onDestroyView releases uiDisposable but does not null it, so a non-null value means an
        // earlier view existed.
        isPoppedFromBackstack = uiDisposable != null;
        presenter.start();
        //checks all or nothing
        if (algorithmParameterView.getValidationObservables().size() > 0) {
            // Combines every validator through booleanFunction and hands the result to
            // emitFirstState to seed the UI.
            firstEmittedDisposable = k.a(algorithmParameterView.getValidationObservables(), booleanFunction).d(1L).c((g<Boolean>) this::emitFirstState);
        } else {
            CoupleSensorFragmentData data;
            // Without validators, the check button is enabled only if a sensor is already set,
            // with progress 0, accept off and input on.
            dataSubject.b_(data = new CoupleSensorFragmentData(presenter.getSensorForId() != null, 0, false, true));
        }
        // Every value pushed into dataSubject from here on is applied by updateUI.
        uiDisposable = dataSubject.c((g<CoupleSensorFragmentData>) uiData -> updateUI(uiData));
        return view;
    }

    /**
     * Example: valid parameters but no sensor gives a disabled check button, progress 0, accept
     * off and input on.
     */
    public void emitFirstState(Boolean isValid) {
        isConfigValid = isValid;
        boolean enableEnable;
        dataSubject.b_(new CoupleSensorFragmentData(enableEnable = (isConfigValid && presenter.getSensorForId() != null), 0, false, true));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releases the previous status handler so that repeated resumes do not attach a second
        // one.
        if (checkRunningDisposable != null) {
            checkRunningDisposable.a();
        }
        // The presenter's check status is turned into UI data by transformToUiData; validation is
        // re-armed on every resume.
        checkRunningDisposable = presenter.getCheckIsRunningObservable()
                .a(io.reactivex.a.b.a_2.a())
                .c((g<CoupleLanterenSensorPresenter.SensorCheckStatus>) status -> transformToUiData(status));
        enableValidation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results of the scan request are handled; data is read without a null
        // check.
        if (resultCode == Activity.RESULT_OK && requestCode == MAC_REQUEST_CODE) {
            String sensorName = data.getStringExtra("SENSOR_NAME");
            String sensorMac = data.getStringExtra("SENSOR_MAC");

            LanterenSensor sensorInModel = presenter.getSensorForId();

            // A null or an empty extra both count as missing.
            boolean nameEmpty = sensorName == null || sensorName.isEmpty();
            boolean addressEmpty = sensorMac == null || sensorMac.isEmpty();

            // With no sensor stored, the label shows the picked name or the no_sensor text. A
            // sensor is stored only when both name and MAC are present, after resetting the check
            // status.
            if (sensorInModel == null) {
                nameTextView.setText(nameEmpty ? getString(R.string.no_sensor) : sensorName);

                if (!nameEmpty && !addressEmpty) {
                    presenter.resetSensorCheckStatus();
                    presenter.setLanterenSensor(sensorName, sensorMac);
                    updateSensorUI(presenter.getSensorForId());
                }
            } else {
                // A stored sensor is replaced only by a complete pair that differs in name or MAC.
                // Example: same name with a new MAC replaces it and resets the check; picking the
                // same pair keeps the check result.
                if (!nameEmpty
                        && !addressEmpty) {
                    if (!sensorInModel.getSensorName().equals(sensorName)
                            || !sensorInModel.getSensorMac().equals(sensorMac)) {
                        presenter.setLanterenSensor(sensorName, sensorMac);
                        presenter.resetSensorCheckStatus();
                        updateSensorUI(presenter.getSensorForId());
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // firstEmittedDisposable is set only when validators exist, hence its null check.
        checkRunningDisposable.a();
        validationDisposable.a();
        uiDisposable.a();
        if (firstEmittedDisposable != null) {
            firstEmittedDisposable.a();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is stopped here rather than in onDestroyView, so it outlives view
        // recreation of the retained fragment.
        presenter.stop();
        if (snackbar != null) {
            snackbar.f();
        }
    }

    /**
     * checkSensorState is the button progress: 0 idle, 50 running, 100 successful, -1 failed (see
     * transformToUiData).
     */
    private void updateUI(CoupleSensorFragmentData data) {
        enableInput(data.enableInputUI);
        enableAcceptButton(data.enableAcceptButton);
        if (data.checkSensorState == 0) {
            // In a non-zero state the button stays enabled; only clickability follows
            // enableCheckSensorButton.
            checkSensor.setEnabled(data.enableCheckSensorButton);
        } else {
            checkSensor.setEnabled(true);
        }
        checkSensor.setClickable(data.enableCheckSensorButton);
        // From -1 or 100 the progress passes through 0 first; e.g. a failed check followed by a
        // new run sets 0, then 50.
        if (checkSensor.getProgress() == -1 || checkSensor.getProgress() == 100) {
            checkSensor.setProgress(0);
        }
        checkSensor.setProgress(data.checkSensorState);
    }

    @Override
    public void updateSensorUI(LanterenSensor ms) {
        // A null sensor leaves the label as it was.
        if (ms != null) {
            int color;

            TypedValue typedValue = new TypedValue();
            // Resolves the theme's textColorPrimary so the label switches from its previous color;
            // -1 is the fallback if the attribute gives no color.
            getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
            TypedArray arr = getActivity().obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorPrimary});
            color = arr.getColor(0, -1);
            // The styled attribute array must be recycled after reading.
            arr.recycle();
            nameTextView.setTextColor(color);

            nameTextView.setText(ms.getSensorName());
        }
    }

    @Override
    public void showException(Throwable error) {
        showError(error.getMessage());
    }

    @Override
    public void showDisconnectMessage() {

        // The snackbar is kept in a field so that checkSensor and onDestroy can act on it; its
        // retry action reruns checkSensor.
        snackbar = Snackbar.a(getActivity().findViewById(R.id.permission_screen),
                R.string.sensor_disconnected_error, Snackbar.LENGTH_INDEFINITE);

        snackbar.a(R.string.retry_sensor_connect, v -> {
            checkSensor();
        });

        snackbar.e();
    }

    @Override
    public void buildAlgorithmUI(List<AlgorithmVariable> algorithmVariables) {
        algorithmParameterView.buildAlgorithmUI(algorithmVariables);
        // With no validators the parameters count as valid.
        isConfigValid = algorithmParameterView.getValidationObservables().size() == 0;
    }

    private void showError(String errorMessage) {
        Snackbar.a(algorithmParameterView, errorMessage, Snackbar.LENGTH_LONG).e();
    }

    @Override
    public void showSensorIsNotCapableError() {
        showError(getString(R.string.sensor_not_capable));
    }

    @Override
    public void showDeleteDataOnSensorDialog() {
        AlertDialogFragment alert = new AlertDialogFragment();
        alert.setTitle(getString(R.string.data_available_stopped_title));
        alert.setMessage(getString(R.string.data_available_stopped_message));
        alert.setPositiveButtonText(getString(R.string.data_available_stopped_message_delete));
        // Delete hands off to the presenter; cancel aborts the check.
        alert.setPositiveDialogListener(() -> presenter.deleteDataOnSensor());
        alert.setNegativeButtonText(getString(R.string.cancel));
        alert.setNegativeDialogListener(() -> presenter.cancelCheckSensor());
        alert.show(getChildFragmentManager(), "dialog");
        alert.setPositiveColor(R.color.cpb_red);
    }

    @Override
    public void enableValidation() {
        // isConfigValid follows every combined result. Changed parameters reset the check status.
        // After a restart, a back-stack return or a repeated call, 1L is passed instead of 0L.
        if (validationDisposable != null) {
            // validationDisposable is tested before it is reassigned, so below it still refers to
            // the previous subscription.
            validationDisposable.a();
        }
        validationDisposable = k.a(algorithmParameterView.getValidationObservables(), booleanFunction)
                .a((g<Boolean>) b -> isConfigValid = b)
                .c(isRestarted || isPoppedFromBackstack || validationDisposable != null ? 1L : 0L)
                .c((g<Boolean>) b -> presenter.resetSensorCheckStatus());
    }

    /**
     * All-or-nothing AND over the validator values. Example: [true, false, true] gives false, and
     * an empty array gives true. A non-Boolean element throws ClassCastException.
     */
    private h<Object[], Boolean> booleanFunction = objects -> {
        for (Object thisObject : objects) {
            if (!((Boolean) thisObject)) {
                return false;
            }
        }
        return true;
    };

    @OnClick(R.id.select_sensor_layout)
    void selectSensor() {
        Intent scanDeviceActivity = new Intent(getContext(), ScanDevicesActivity.class);
        // Starts the scan on the activity with MAC_REQUEST_CODE; the result comes back through
        // onActivityResult.
        getActivity().startActivityForResult(scanDeviceActivity, MAC_REQUEST_CODE);
    }

    @OnClick(R.id.check_sensor)
    void checkSensor() {
        // The retry action of the disconnect snackbar also lands here, so the snackbar is handled
        // before the check starts.
        if (snackbar != null) {
            snackbar.f();
        }
        presenter.checkSensorIsCapable();
    }

    private void enableInput(boolean enable) {
        // Disables each child of the sensor row as well as the row's click, then the parameter
        // inputs.
        for (int i = 0; i < selectSensor.getChildCount(); i++) {
            selectSensor.getChildAt(i).setEnabled(enable);
        }
        selectSensor.setClickable(enable);
        algorithmParameterView.enableInput(enable);
    }

    @Override
    public List<AlgorithmVariable> collectAlgorithmValues() {
        return algorithmParameterView.collectAlgorithmValues(presenter.getAlgorithm());
    }

    @Override
    public void showMeasurementRunningDialog() {
        AlertDialogFragment alert = new AlertDialogFragment();
        alert.setTitle(getString(R.string.measurement_enabled_title));
        alert.setMessage(getString(R.string.measurement_enabled_message));
        alert.setPositiveButtonText(getString(R.string.measurement_enabled_message_stop));
        alert.setPositiveDialogListener(() -> presenter.stopMeasurement());
        alert.setNegativeButtonText(getString(R.string.cancel));
        alert.setNegativeDialogListener(() -> presenter.cancelCheckSensor());
        alert.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Order of cases: running gives (false, 50, false, false) and locks everything. Successful
     * gives (false, 100, true, true) and enables accept. Finished but unsuccessful gives (true,
     * -1, false, true) and allows a retry. Otherwise the state is idle, with the button gated by
     * isConfigValid and a set sensor. Success is tested before finished, so a successful check
     * wins.
     */
    private void transformToUiData(CoupleLanterenSensorPresenter.SensorCheckStatus checkStatus) {
        if (!checkStatus.isCheckRunning()) {
            if (checkStatus.isCheckSuccessful()) {
                dataSubject.b_(new CoupleSensorFragmentData(false, 100, true, true));
            } else if (checkStatus.isCheckFinished()) {
                dataSubject.b_(new CoupleSensorFragmentData(true, -1, false, true));
            } else {
                dataSubject.b_(new CoupleSensorFragmentData(isConfigValid && presenter.getSensorForId() != null, 0, false, true));
            }

        } else {
            dataSubject.b_(new CoupleSensorFragmentData(false, 50, false, false));
        }
    }

    @Override
    public Algorithm getAlgorithm() {
        return presenter.getAlgorithm();
    }

    @Override
    public void setPresenter(CoupleLanterenSensorContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onAccept() {
        return true;
    }

    /**
     * One UI state per update; constructor order is enableCheckSensorButton, checkSensorState,
     * enableAcceptButton, enableInputUI.
     */
    private class CoupleSensorFragmentData {
        private boolean enableCheckSensorButton;
        private int checkSensorState;
        private boolean enableAcceptButton;
        private boolean enableInputUI;

        public CoupleSensorFragmentData(boolean enableCheckSensorButton, int checkSensorState, boolean enableAcceptButton, boolean enableInputUI) {
            this.enableCheckSensorButton = enableCheckSensorButton;
            this.checkSensorState = checkSensorState;
            this.enableAcceptButton = enableAcceptButton;
            this.enableInputUI = enableInputUI;
        }

        @Override
        public String toString() {
            return "enableCheckSensorButton=" + enableCheckSensorButton +
                    ", checkSensorState=" + checkSensorState +
                    ", enableAcceptButton=" + enableAcceptButton +
                    ", enableInputUI=" + enableInputUI;
        }
    }

}
