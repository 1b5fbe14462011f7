/*
 * Lets the user choose a sensor, fill in algorithm parameters and run a sensor check before the
 * accept button is enabled. The presenter's check-status stream goes through transformToUiData,
 * which turns each status into a CoupleSensorFragmentData pushed into a BehaviorSubject, and
 * updateUI draws whichever state that subject holds. The validation streams of the parameter
 * fields are combined into one all-true flag. That flag updates isConfigValid and resets the
 * presenter's check status. The presenter is built in onCreate and started in onViewCreated, which
 * also emits the first state. onResume rebuilds the check button and resubscribes every stream,
 * and onDestroyView disposes them.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.content.res.TypedArray
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dd.CircularProgressButton
import com.google.android.material.snackbar.Snackbar
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.databinding.CoupleSensorFragmentBinding
import com.lanteren.xs.android.core.fragments.AlertDialogFragment
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityInterface
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentCoupleSensorContract
import com.lanteren.xs.android.core.informedconsent.model.CoupleSensorFragmentData
import com.lanteren.xs.android.core.informedconsent.model.SensorCheckStatus
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentCoupleSensorPresenter
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.lanteren.xs.android.core.utils.NavigationResultInterface
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import com.polidea.rxandroidble2.RxBleClient

// disposes the subscription, if there is one
fun Disposable?.disposeIfNotNull() {
    // With a null receiver nothing is called, so a subscription that was never made can be passed
    // in without a check.
    this?.dispose()
}

class InformedConsentCoupleSensorFragment :
    Fragment(R.layout.couple_sensor_fragment),
    InformedConsentCoupleSensorContract.View,
    NavigationResultInterface {

    /**
     * Bound to the view inflated from couple_sensor_fragment, so it is only used from view
     * callbacks and the listeners set on those views.
     */
    private val binding: CoupleSensorFragmentBinding by viewBinding(CoupleSensorFragmentBinding::bind)
    /**
     * Supplies algorithmId to the presenter in onCreate and shouldFinish to the host activity in
     * onViewCreated.
     */
    private val args: InformedConsentCoupleSensorFragmentArgs by navArgs()
    /**
     * Assigned in onCreate, or replaced through setPresenter; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: InformedConsentCoupleSensorContract.Presenter

    /**
     * Replaced with a freshly inflated button on every onResume, so every use goes through a
     * null-checked call.
     */
    private var checkSensorButton: CircularProgressButton? = null
    /**
     * Holds only the disconnect snackbar; the snackbars from showError are not stored, so
     * checkSensor can dismiss only the disconnect one.
     */
    private var snackbar: Snackbar? = null

    /**
     * Replays the latest state, so updateUI also gets the first state, which onViewCreated emits
     * before onResume subscribes uiDisposable.
     */
    private val dataSubject = BehaviorSubject.create<CoupleSensorFragmentData>()
    /**
     * onDestroyView disposes it but never sets it back to null, so onViewCreated reads a non-null
     * value as proof that this instance has already been resumed once.
     */
    private var uiDisposable: Disposable? = null
    private var checkRunningDisposable: Disposable? = null
    /**
     * Its non-null state also feeds the skip count in enableValidation, so it is likewise disposed
     * without being cleared.
     */
    private var validationDisposable: Disposable? = null
    private var firstEmittedDisposable: Disposable? = null

    /**
     * Written by buildAlgorithmUI, emitFirstState and each validation emission, and read when the
     * check state resets to decide whether checking is allowed.
     */
    private var isConfigValid = false
    private var isRestarted = false
    private var isPoppedFromBackstack = false

    /**
     * Dismisses a pending disconnect snackbar before a new check starts, so a stale retry action
     * cannot stay on screen.
     */
    private fun checkSensor() {
        snackbar?.dismiss()
        presenter.checkSensorIsCapable()
    }

    /**
     * Combiner for combineLatest that casts each latest field value to Boolean and requires all of
     * them to be true. For example, [true, false] gives false. An empty array gives true.
     */
    private val boolAndFunction = fun(objects: Array<Any>): Boolean =
        objects.all { it as Boolean }

    /**
     * Stores the first combined validity, then enables the check button only when the config is
     * valid and the presenter already has a sensor.
     */
    private fun emitFirstState(isValid: Boolean) {
        isConfigValid = isValid
        val isValidAndSensorAvailable = isValid && presenter.getSensorForId() != null
        // emit fresh state
        dataSubject.onNext(
            CoupleSensorFragmentData(
                enableCheckSensorButton = isValidAndSensorAvailable,
                checkSensorState = 0,
                enableAcceptButton = false,
                enableInputUI = true
            )
        )
    }

    /**
     * Disables every child of the sensor-selection row one by one, as well as the row's own click,
     * so no new sensor can be picked while a check runs.
     */
    private fun enableInput(enable: Boolean) {
        val childCount = binding.selectSensorLayout.childCount
        for (index in 0 until childCount) {
            binding.selectSensorLayout.getChildAt(index).isEnabled = enable
        }
        binding.selectSensorLayout.isClickable = enable
        binding.parameterPlaceholder.enableInput(enable)
    }

    private fun showError(message: String) {
        Snackbar.make(binding.parameterPlaceholder, message, Snackbar.LENGTH_LONG).show()
    }

    // ------- variable transform
    private fun transformToUiData(sensorCheckStatus: SensorCheckStatus) {
        // Maps each status to a progress value for the button: running gives 50 with everything
        // locked, success gives 100 and enables accept, a finished failure gives -1 and lets the
        // user retry, and any other status resets to 0. Success is tested before finished, so a
        // status with both flags set counts as success.
        if (sensorCheckStatus.checkIsRunning.not()) {
            if (sensorCheckStatus.checkWasSuccessful) {
                dataSubject.onNext(
                    CoupleSensorFragmentData(
                        enableCheckSensorButton = false,
                        checkSensorState = 100,
                        enableAcceptButton = true,
                        enableInputUI = true
                    )
                )
            } else if (sensorCheckStatus.checkIsFinished) {
                dataSubject.onNext(
                    CoupleSensorFragmentData(
                        enableCheckSensorButton = true,
                        checkSensorState = -1,
                        enableAcceptButton = false,
                        enableInputUI = true
                    )
                )
            } else {
                // reset to initial state
                dataSubject.onNext(
                    CoupleSensorFragmentData(
                        enableCheckSensorButton = isConfigValid && presenter.getSensorForId() != null,
                        checkSensorState = 0,
                        enableAcceptButton = false,
                        enableInputUI = true
                    )
                )
            }
        } else {
            dataSubject.onNext(
                CoupleSensorFragmentData(
                    enableCheckSensorButton = false,
                    checkSensorState = 50,
                    enableAcceptButton = false,
                    enableInputUI = false
                )
            )
        }
    }

    // ------- update UI based on variable state.
    private fun updateUI(coupleSensorFragmentData: CoupleSensorFragmentData) {
        // Runs for every state the subject emits. The accept button is looked up in the activity,
        // because it lives outside this fragment's layout.
        enableInput(coupleSensorFragmentData.enableInputUI)
        // next button
        val btnAccept = requireActivity().findViewById<View>(R.id.informedConsentAcceptButton)
        btnAccept.isEnabled = coupleSensorFragmentData.enableAcceptButton

        if (coupleSensorFragmentData.checkSensorState == 0) {
            checkSensorButton?.isEnabled = coupleSensorFragmentData.enableCheckSensorButton
        } else {
            checkSensorButton?.isEnabled = true
        }
        checkSensorButton?.isClickable = coupleSensorFragmentData.enableCheckSensorButton

        // an error or complete state has to be reset before a new progress is shown
        if (checkSensorButton?.progress == -1 ||
            checkSensorButton?.progress == 100
        ) {
            // For example, going from an error (-1) to running (50) first sets 0 and then 50.
            checkSensorButton?.progress = 0
        }
        checkSensorButton?.progress = coupleSensorFragmentData.checkSensorState
    }

    // ------ algorithm UI

    override fun buildAlgorithmUI(variables: List<AlgorithmVariable>) {
        // With no validation streams the config counts as valid at once; otherwise it stays false
        // until the combined validation emits.
        binding.parameterPlaceholder.apply {
            buildAlgorithmUI(variables)
            val haveValidAlgorithmConfig = validationObservables.size == 0
            isConfigValid = haveValidAlgorithmConfig
        }
    }

    /**
     * Reads the entered values through the parameter views, matched against the presenter's
     * algorithm.
     */
    override fun collectAlgorithmValues(): List<AlgorithmVariable> =
        binding.parameterPlaceholder.collectAlgorithmValues(algorithm = presenter.algorithm)

    /**
     * combineLatest emits once every field has emitted, and again after each change. Each emission
     * resets the presenter's check status, because changed parameters make an earlier check result
     * stale. On a fresh first subscription nothing is skipped. After a restore, a return from the
     * back stack or any earlier subscription, the first emission is skipped so that the replayed
     * current values do not clear a finished check.
     */
    override fun enableValidation() {
        validationDisposable =
            binding.parameterPlaceholder.validationObservables
                .let { observables -> Observable.combineLatest(observables) { boolAndFunction(it) } }
                .doOnNext { isValid -> isConfigValid = isValid }
                .skip(if (!(isRestarted || isPoppedFromBackstack || validationDisposable != null)) 0 else 1)
                .subscribe { presenter.resetSensorCheckStatus() }
    }

    /**
     * The instance and its presenter outlive configuration changes. The presenter gets the
     * navigation algorithm id and an RxBleClient created from this context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // keep the fragment instance across configuration changes
        retainInstance = true
        val algorithmId = args.algorithmId

        presenter = InformedConsentCoupleSensorPresenter(
            view = this,
            algId = algorithmId,
            rxBleClient = RxBleClient.create(requireContext())
        )
    }

    /**
     * The presenter is stopped only here, when the retained instance itself goes away, and not
     * when the view is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.stop()
        snackbar?.dismiss()
    }

    /**
     * The references are kept after disposal on purpose, since onViewCreated and enableValidation
     * test them for null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // unsubcribe observables
        checkRunningDisposable.disposeIfNotNull()
        validationDisposable.disposeIfNotNull()
        uiDisposable.disposeIfNotNull()
        firstEmittedDisposable.disposeIfNotNull()
    }

    /**
     * Handles the name and address returned by the scan-devices screen. With no sensor yet, a name
     * is shown even when the address is empty, but a sensor is set only when both values are
     * present.
     */
    override fun onNavigationResult(result: Bundle) {
        val name = result.getString(InformedConsentScanDevicesFragment.NAME_ADDRESS_KEY)
        val address = result.getString(InformedConsentScanDevicesFragment.MAC_ADDRESS_KEY)
        val nameIsEmpty = name.isNullOrEmpty()
        val addressIsEmpty = address.isNullOrEmpty()
        val selectedSensor = presenter.getSensorForId()
        if (selectedSensor == null) {
            if (nameIsEmpty) {
                binding.sensorName.text = getString(R.string.select_sensor)
            } else {
                binding.sensorName.text = name
            }
            if (!nameIsEmpty && !addressIsEmpty) {
                presenter.run {
                    resetSensorCheckStatus()
                    setLanterenSensor(name!!, address!!)
                }
                updateSensorUI(presenter.getSensorForId())
            }
        } else {
            // An existing sensor is replaced only when name and address are both present and either
            // differs from the current sensor.
            if (!nameIsEmpty && !addressIsEmpty && ((selectedSensor.sensorName != name) || (selectedSensor.sensorMac != address))) {
                presenter.run {
                    setLanterenSensor(name!!, address!!)
                    resetSensorCheckStatus()
                }
                updateSensorUI(presenter.getSensorForId())
            }
        }
    }

    /**
     * Any earlier button is removed and a new one is inflated with a 5 dp bottom margin. Because
     * the subject replays its latest state, resubscribing uiDisposable draws that state on the new
     * button at once.
     */
    override fun onResume() {
        super.onResume()
        binding.circularButtonPlaceholder.removeAllViews()
        checkSensorButton = View.inflate(context, R.layout.couple_sensor_interaction_button, null) as CircularProgressButton
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            this.setMargins(0, 0, 0, DisplayUtil.dp2px(5f, context))
        }
        binding.circularButtonPlaceholder.addView(checkSensorButton, lp)

        checkSensorButton?.apply {
            setIndeterminateProgressMode(true)
            setOnClickListener { checkSensor() }
        }

        uiDisposable.disposeIfNotNull()
        uiDisposable = dataSubject.subscribe { u -> updateUI(u) }

        checkRunningDisposable.disposeIfNotNull()
        // The check status is moved to the main thread because transformToUiData feeds updateUI,
        // which changes views.
        checkRunningDisposable = presenter.getCheckIsRunningObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { transformToUiData(it) }

        // The old reference is disposed but left non-null, so enableValidation skips the replayed
        // first value on every resume after the first.
        validationDisposable.disposeIfNotNull()
        enableValidation()
    }

    /**
     * isRestarted is true when saved state exists. isPoppedFromBackstack is true when uiDisposable
     * survived from an earlier view of this retained instance.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isRestarted = savedInstanceState != null
        isPoppedFromBackstack = uiDisposable != null
        presenter.start()

        // When there are parameter fields, the first state waits for their first combined
        // validity. Otherwise it depends only on whether a sensor is already selected.
        if (binding.parameterPlaceholder.validationObservables.size > 0) {
            firstEmittedDisposable = binding.parameterPlaceholder.validationObservables
                .let { observables -> Observable.combineLatest(observables) { boolAndFunction(it) } }
                .take(1)
                .subscribe { emitFirstState(it) }
        } else {
            // last (first) emitted state.
            dataSubject.onNext(
                CoupleSensorFragmentData(
                    enableCheckSensorButton = presenter.getSensorForId() != null,
                    checkSensorState = 0,
                    enableAcceptButton = false,
                    enableInputUI = true
                )
            )
        }

        // The chosen device comes back through onNavigationResult.
        binding.selectSensorLayout.setOnClickListener {
            findNavController().navigate(InformedConsentCoupleSensorFragmentDirections.actionScanDevices())
        }

        requireActivity().apply {
            // The activity title is built from a format string and the algorithm's display name.
            title = String.format(getString(R.string.config_algorithm_event), presenter.algorithm.displayName)

            // The cast throws ClassCastException if the host activity does not implement
            // InformedConsentActivityInterface.
            lifecycleScope.launchWhenCreated {
                (requireActivity() as InformedConsentActivityInterface).updateAcceptToFinishButton(args.shouldFinish)
            }
        }
    }

    /**
     * Information only: the dialog has just an OK button and no listener.
     */
    override fun showBatteryLevelIsLow() {
        AlertDialogFragment().apply {
            setTitle(this@InformedConsentCoupleSensorFragment.getString(R.string._sensor_battery_empty_title))
            setMessage(this@InformedConsentCoupleSensorFragment.getString(R.string._sensor_battery_empty_message))
            setPositiveButtonText(this@InformedConsentCoupleSensorFragment.getString(R.string.ok))
        }.show(parentFragmentManager, "dialog")
    }

    /**
     * Confirming deletes the data on the sensor, and cancelling aborts the check, so either choice
     * ends the paused check.
     */
    override fun showDeleteDataOnSensorDialog() {
        AlertDialogFragment().apply {
            setTitle(this@InformedConsentCoupleSensorFragment.getString(R.string.oat_check_sensor_data_delete_confirmation))
            setMessage(this@InformedConsentCoupleSensorFragment.getString(R.string.oat_check_sensor_data_delete_message))
            setPositiveButtonText(this@InformedConsentCoupleSensorFragment.getString(R.string.oat_check_sensor_data_delete))
            setPositiveDialogListener { presenter.deleteDataOnSensor() }
            setNegativeButtonText(this@InformedConsentCoupleSensorFragment.getString(R.string.cancel))
            setNegativeDialogListener { presenter.cancelCheckSensor() }
            setPositiveColor(R.color.md_theme_light_error)
        }.show(parentFragmentManager, "dialog")
    }

    /**
     * Stays until dismissed. It is stored so that the next checkSensor, including its own retry
     * action, can dismiss it.
     */
    override fun showDisconnectMessage() {
        val snackbar = Snackbar.make(binding.detailContent, R.string.oat_check_sensor_disconnect_mssage, Snackbar.LENGTH_INDEFINITE).apply {
            setAction(R.string.retry) { checkSensor() }
        }
        snackbar.show()
        this.snackbar = snackbar
    }

    /**
     * A throwable with no message is shown as an empty snackbar text.
     */
    override fun showException(throwable: Throwable) {
        showError(throwable.message ?: "")
    }

    /**
     * The positive button calls presenter.stopMeasurement, and the negative button cancels the
     * check.
     */
    override fun showMeasurementRunningDialog() {
        AlertDialogFragment().apply {
            setTitle(this@InformedConsentCoupleSensorFragment.getString(R.string.measurement_running_title))
            setMessage(this@InformedConsentCoupleSensorFragment.getString(R.string.measurement_running_description))
            setPositiveButtonText(this@InformedConsentCoupleSensorFragment.getString(R.string.continue_measurement))
            setPositiveDialogListener { presenter.stopMeasurement() }
            setNegativeButtonText(this@InformedConsentCoupleSensorFragment.getString(R.string.cancel))
            setNegativeDialogListener { presenter.cancelCheckSensor() }
        }.show(parentFragmentManager, "dialog")
    }

    /**
     * Shown as a long snackbar anchored on the parameter area.
     */
    override fun showSensorIsNotCapableError() {
        showError(getString(R.string.oat_check_sensor_cant_collect_data))
    }

    /**
     * Information only: an OK button with no listener.
     */
    override fun showSensorUpdateDialog() {
        AlertDialogFragment().apply {
            setTitle(this@InformedConsentCoupleSensorFragment.getString(R.string._sensor_update_available_title))
            setMessage(this@InformedConsentCoupleSensorFragment.getString(R.string._sensor_update_available_message))
            setPositiveButtonText(this@InformedConsentCoupleSensorFragment.getString(R.string.ok))
        }.show(parentFragmentManager, "dialog")
    }

    /**
     * A null sensor leaves the label untouched. Otherwise the theme's primary text color is
     * resolved, with -1 as the fallback when it is missing, and the TypedArray is recycled after
     * it is read.
     */
    override fun updateSensorUI(sensor: LanterenSensor?) {
        sensor?.let {
            val typedValue = TypedValue()
            requireActivity().theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
            val arr: TypedArray = requireActivity().obtainStyledAttributes(
                typedValue.data, intArrayOf(android.R.attr.textColorPrimary)
            )
            val primaryColor = -1
            val textColor = arr.getColor(0, primaryColor)
            binding.sensorName.setTextColor(textColor)
            binding.sensorName.text = it.sensorName
            arr.recycle()
        }
    }

    /**
     * Replaces the presenter built in onCreate; the disposables already subscribed to the old
     * presenter are not changed.
     */
    override fun setPresenter(presenter: InformedConsentCoupleSensorContract.Presenter) {
        this.presenter = presenter
    }
}
