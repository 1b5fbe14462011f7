/*
 * Couples the app by taking a coupling URL and handing it to the app-wide couple task. Every
 * source funnels into onActivityResult: a barcode scan, a URL extra on the launch intent, the demo
 * button, or a REFRESH extra. onActivityResult shows the progress dialog and makes sure
 * manufacturer JSON is cached in the default shared preferences, fetching it through the DokiApi
 * flow if needed, before starting the task. The task reports back through CoupleListener, and
 * coupleComplete either opens ControlServiceActivity or shows an error alert whose OK button
 * replays the stored lastIntent. progressDialogFragment and the companion's lastIntent are the
 * state these paths share.
 */
package com.lanteren.xs.android.core.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.BarcodeScannerActivity
import com.lanteren.xs.android.core.activities.ControlServiceActivity
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.CoupleFragmentBinding
import com.lanteren.xs.android.core.listeners.CoupleListener
import com.lanteren.xs.android.core.utils.PermissionUtil
import com.lanteren.xs.android.core.utils.WebUtil
import dev.doubledot.doki.api.tasks.DokiApi
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import android.os.Build
import com.google.gson.Gson
import dev.doubledot.doki.api.models.DokiManufacturer
import dev.doubledot.doki.api.tasks.DokiApiCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import java.util.Locale
import by.kirich1409.viewbindingdelegate.viewBinding

class CoupleFragment : Fragment(R.layout.couple_fragment), CoupleListener, ProgressDialogFragment.CancelUploadDialogListener, AlertDialogFragment.PositiveAlertDialogListener, AlertDialogFragment.NegativeAlertDialogListener {

    private val binding by viewBinding(CoupleFragmentBinding::bind)
    private val permissionUtil: PermissionUtil by inject()
    /**
     * Null means no progress dialog is tracked. showProgressDialog builds one only then, so
     * repeated calls never stack dialogs.
     */
    private var progressDialogFragment: ProgressDialogFragment? = null

    /**
     * Clearing the reference lets showProgressDialog build a fresh dialog next time. The fragment is
     * removed, so a dialog whose show() is still pending (a failure that comes back at once) goes too.
     */
    private fun cancelProgressDialog() {
        progressDialogFragment?.let {
            it.dismissAllowingStateLoss()
            progressDialogFragment = null
        }
    }

    /**
     * action sits in onCompletion, so the couple task starts whether the lookup succeeded, failed
     * or was cancelled. A failed lookup only adds an alert, and only when WebUtil reports the
     * device offline.
     */
    private fun getDokiDeviceInformation(preferences: SharedPreferences, action: () -> Unit) {
        lifecycleScope.launch {
            DokiApi().getManufacturerFlow()
                    .onCompletion { action.invoke() }
                    .catch { if (!WebUtil.isOnline(requireContext(), 0)) showAlert(getString(R.string.android_device_not_supported_message)) }
                    .collect { event ->
                        when (event) {
                            is DokiStartEvent -> progressUpdate(getString(R.string.doki_loading))
                            is DokiSucessEvent -> preferences.edit {
                                putString("MANUFACTURER_INFORMATION", event.json)
                            }
                        }
                    }
        }
    }

    private fun goToControlServiceActivity() {
        // Called from async callbacks that may arrive after the fragment is detached. Finishing
        // the host activity keeps back navigation from returning to the coupling screen.
        if (isAdded) {
            startActivity(Intent(activity, ControlServiceActivity::class.java))
            requireActivity().finish()
        }
    }

    private fun initiateUrlCoupling() {
        val url = requireActivity().intent.getStringExtra(URL)
        requireActivity().intent.removeExtra(URL)
        val scanResult = Intent().apply {
            putExtra("SCAN_RESULT", url)
        }
        // The URL extra is removed above, so this runs once per launch URL.
        this.onActivityResult(BarcodeScannerActivity.REQUEST_CODE, RESULT_OK, scanResult)
    }

    private fun requestCameraPermission(code: Int) {
        // The rationale dialog appears only when the system asks for it. The request code travels
        // to onRequestPermissionsResult, which uses it to replay the matching button click.
        if (shouldShowRequestPermissionRationale("android.permission.CAMERA"))
            AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.camera_access_required))
                    .setPositiveButton(getString(R.string.proceed)) { _, _ ->
                        requestPermissions(arrayOf("android.permission.CAMERA"), code)
                    }
                    .setNegativeButton(getString(R.string.dialog_cancel)) { _, _ ->
                        lanterenXS.getInstance().showToast(getString(R.string.camera_permission_denied), Toast.LENGTH_LONG)
                    }
                    .show()
        else {
            requestPermissions(arrayOf("android.permission.CAMERA"), code)
        }
    }

    private fun saveParticipantValue(value: Boolean) {
        // commit() writes synchronously. The flag is true for the participant button and false for
        // the researcher button.
        PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit()
                .putBoolean("PARTICIPANT", value)
                .commit()
    }

    /**
     * The positive button is OK and the negative button is Cancel. OK retries coupling in
     * onPositiveAlertDialog, and Cancel leaves for ControlServiceActivity only if the app is
     * already coupled.
     */
    internal fun showAlert(message: String) {
        if (isAdded) {
            val alertDialogFragment = AlertDialogFragment()
            alertDialogFragment.setMessage(message)
            alertDialogFragment.setTitle(getString(R.string.error))
            alertDialogFragment.show(this.childFragmentManager, ALERT_DIALOG)
            alertDialogFragment.setPositiveDialogListener(this)
            alertDialogFragment.setNegativeDialogListener(this)
            alertDialogFragment.setPositiveButtonText(getString(R.string.OK))
            alertDialogFragment.setNegativeButtonText(getString(R.string.dialog_cancel))
        }
    }

    private fun showProgressDialog() {
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment.newInstance().apply {
                setTitle(this@CoupleFragment.getString(R.string.dialog_please_wait))
                setMessage(this@CoupleFragment.getString(R.string.connecting_to_the_server))
                show(this@CoupleFragment.childFragmentManager, PROGRESS_DIALOG)
                setCancelUploadDialogListener(this@CoupleFragment)
            }
        }
    }

    private fun startCoupleTask(data: Intent, scanResult: String) {
        // The listener is registered after the task starts. coupleComplete unregisters it. A
        // malformed link starts no task and ends coupling at once.
        lanterenXS.getInstance().startCoupleTask(data, scanResult)?.addCoupledListener(this)
            ?: coupleComplete("Malformed coupling URL: $scanResult")
    }

    override fun coupleComplete(errorToDisplay: String?) {
        lanterenXS.getInstance().coupleTask?.also { it.removeCoupleListener(this) }
        cancelProgressDialog()
        // Only an empty string counts as success. For example, "" opens ControlServiceActivity,
        // while null or "timeout" is formatted into the error alert, where null shows as the text
        // "null".
        if (errorToDisplay != null && errorToDisplay == "") {
            goToControlServiceActivity()
        } else {
            showAlert(String.format(getString(R.string.error_couple_complete), errorToDisplay))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // All four conditions must hold, otherwise the call is silently ignored. A null lastIntent
        // replayed by onPositiveAlertDialog therefore does nothing.
        if (requestCode == BarcodeScannerActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null && data.hasExtra("SCAN_RESULT")) {
            val scanResult = data.getStringExtra("SCAN_RESULT")
            if (scanResult != null && isAdded) {
                // Stored in the companion so the alert's OK button can rerun the same coupling
                // attempt.
                lastIntent = data
                showProgressDialog()
                val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                // The getString default is "", so the !! never throws. A stored but empty value is
                // treated like a missing one and triggers a new lookup.
                if (preferences.contains("MANUFACTURER_INFORMATION") &&
                        preferences.getString("MANUFACTURER_INFORMATION", "")!!.isNotEmpty()) {
                    startCoupleTask(data, scanResult)
                } else {
                    getDokiDeviceInformation(preferences) { startCoupleTask(data, scanResult) }
                }
            }
        }
    }

    override fun onCancelProgressDialog() {
        // The dialog is dismissed first, then the running task is cancelled. Leaving happens only
        // if coupling had already succeeded.
        cancelProgressDialog()
        lanterenXS.getInstance().coupleTask?.also { it.cancelWithWeb(true) }
        when {
            lanterenXS.getInstance().isCoupled() -> goToControlServiceActivity()
        }
    }

    override fun onCanceled() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on the first creation, not after recreation from saved state. It replays a
        // scan result with the placeholder "DUMMY" and carries the REFRESH flag along in the
        // intent.
        if (savedInstanceState == null && requireActivity().intent.hasExtra(REFRESH))
            this.onActivityResult(BarcodeScannerActivity.REQUEST_CODE, RESULT_OK, Intent().apply {
                this.putExtra("SCAN_RESULT", "DUMMY")
                this.putExtra(REFRESH, requireActivity().intent.getBooleanExtra(REFRESH, false))
            })
    }

    override fun onNegativeAlertDialog() {
        // When not coupled, the fragment stays on screen so the user can scan again.
        if (lanterenXS.getInstance().isCoupled()) goToControlServiceActivity()
    }

    override fun onPositiveAlertDialog() = onActivityResult(BarcodeScannerActivity.REQUEST_CODE, RESULT_OK, lastIntent)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only one permission is ever requested, so the first grant result decides. performClick
        // reruns the button handler, which now finds the permission granted and opens the scanner.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                PERMISSION_REQUEST_CODE_PARTICIPANT -> binding.coupleButtonParticipant.performClick()
                PERMISSION_REQUEST_CODE_RESEARCHER -> binding.coupleButtonResearcher.performClick()
            }
        } else {
            lanterenXS.getInstance().showToast("Camera permission request was denied.", Toast.LENGTH_LONG)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reattaches to a couple task that outlived a stop or recreation. It restores the dialog
        // with the task's last progress text and registers this fragment as its listener again.
        if (lanterenXS.getInstance().coupleTask != null && !lanterenXS.getInstance().coupleTask.isCancelled) {
            showProgressDialog()
            progressDialogFragment!!.setMessage(lanterenXS.getInstance().coupleTask.lastProgressUpdate)
            lanterenXS.getInstance().coupleTask.addCoupledListener(this)
        }
        // Checked on every resume, but initiateUrlCoupling removes the extra, so the launch URL is
        // used only once.
        if (requireActivity().intent.hasExtra(URL)) {
            initiateUrlCoupling()
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismissed here because the dialog would otherwise outlive the visible fragment. onResume
        // rebuilds it while the task is still running.
        cancelProgressDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // Skips the scanner and feeds the fixed demoUrl straight into the normal scan-result
            // path.
            coupleDemoButton.setOnClickListener {
                onActivityResult(BarcodeScannerActivity.REQUEST_CODE, RESULT_OK, Intent().also {
                    it.putExtra("SCAN_RESULT", demoUrl)
                })
            }
            // The participant and researcher buttons differ only in the stored PARTICIPANT flag
            // and the permission request code they pass on.
            coupleButtonParticipant.setOnClickListener {
                if (permissionUtil.hasPermission(CAMERA_PERMISSION, requireContext())) {
                    startActivityForResult(Intent(activity, BarcodeScannerActivity::class.java), BarcodeScannerActivity.REQUEST_CODE)
                    saveParticipantValue(true)
                } else {
                    requestCameraPermission(PERMISSION_REQUEST_CODE_PARTICIPANT)
                }
            }
            coupleButtonResearcher.setOnClickListener {
                if (permissionUtil.hasPermission(CAMERA_PERMISSION, requireContext())) {
                    startActivityForResult(Intent(activity, BarcodeScannerActivity::class.java), BarcodeScannerActivity.REQUEST_CODE)
                    saveParticipantValue(false)
                } else {
                    requestCameraPermission(PERMISSION_REQUEST_CODE_RESEARCHER)
                }
            }
        }
    }

    override fun progressUpdate(message: String) {
        progressDialogFragment?.setMessage(message)
    }

    companion object {

        const val CAMERA_PERMISSION = "android.permission.CAMERA"
        const val URL = "URL"
        const val REFRESH = "REFRESH"
        private const val ALERT_DIALOG = "ALERT_DIALOG"
        private const val PROGRESS_DIALOG = "PROGRESS_DIALOG"
        private const val PERMISSION_REQUEST_CODE_PARTICIPANT = 1
        private const val PERMISSION_REQUEST_CODE_RESEARCHER = 2

        private const val demoUrl = "https://coupling.example/api/v2/oauth/token?scope=/studies/70/probands/6&auth=DEMO_AUTH_TOKEN"

        /**
         * Lives in the companion, so it is shared by every instance of this fragment and survives
         * fragment recreation within the process.
         */
        private var lastIntent: Intent? = null
    }
}

/**
 * Turns DokiApi's callbacks into a cold flow: a start event, then one success event carrying the
 * manufacturer as JSON, after which the flow completes. An error cancels the producer scope with
 * the original error as the cause.
 */
fun DokiApi.getManufacturerFlow() = callbackFlow {
    this@getManufacturerFlow.setCallback(object : DokiApiCallback {
        override fun onError(error: Throwable) {
            // The cancellation ends the flow, and the collector's onCompletion still runs.
            cancel(CancellationException("Api Error", error))
        }

        override fun onStart() {
            trySend(DokiStartEvent())
        }

        override fun onSuccess(response: DokiManufacturer) {
            val model = Gson().toJson(response)
            // The channel is closed right after sending, which ends collection once the success
            // event has been delivered.
            trySend(DokiSucessEvent(model))
            channel.close()
        }
    })
    // The device manufacturer is lowercased and its spaces become hyphens, so "Big Maker" is
    // queried as "big-maker".
    this@getManufacturerFlow.getManufacturer(Build.MANUFACTURER.lowercase(Locale.getDefault())
        .replace(" ", "-"))

    // callbackFlow requires awaitClose; without it the producer block would return while callbacks
    // are still pending and the flow would fail.
    awaitClose { cancel() }
}

/** The manufacturer lookup started. */
class DokiStartEvent

/** The manufacturer lookup answered: the manufacturer as JSON. */
class DokiSucessEvent(val json: String)
