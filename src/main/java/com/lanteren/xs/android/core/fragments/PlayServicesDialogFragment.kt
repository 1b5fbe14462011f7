/*
 * Shows a dialog saying Google Play services are missing and offers two choices. Accepting checks
 * availability again. A user-resolvable error opens a second dialog whose button sends the
 * resolution PendingIntent, and any other failure shows a "not supported" toast. Declining marks
 * Play services as unavailable on the application object and stores a preference flag so the
 * refusal is kept.
 */
package com.lanteren.xs.android.core.fragments

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import timber.log.Timber

class PlayServicesDialogFragment : RotatableDialogFragment() {
    /**
     * A single instance is used both to check the status and to build the resolution intent.
     */
    private val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.dialog_google_play_services_missing_title))
                .setMessage(getString(R.string.dialog_google_play_services_missing_message))
                .setPositiveButton(getString(R.string.dialog_google_play_services_positive)) { _, _ ->
                    val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(requireActivity())

                    // On SUCCESS nothing more is shown and the dialog just closes.
                    if (resultCode != ConnectionResult.SUCCESS) {
                        if (googleApiAvailability.isUserResolvableError(resultCode)) {
                            showPlayFrameworkWrapperDialog(resultCode)
                        } else {
                            lanterenXS.getInstance().showToast("This device is not supported.", Toast.LENGTH_LONG)
                        }
                    }
                    // The dialog is dismissed in every branch, including after the second dialog
                    // has been built on the activity.
                    dialog?.dismiss()
                }
                .setNegativeButton(getString(R.string.dialog_google_play_services_negative)) { _, _ ->
                    lanterenXS.getInstance().playServicesAvailable = false
                    val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity())
                    val prefsEditor = prefs.edit()
                    // The "play_services_not_wanted" key in the default shared preferences records
                    // the refusal, and apply() writes it asynchronously.
                    prefsEditor.putBoolean("play_services_not_wanted", true)
                    prefsEditor.apply()
                    dialog?.dismiss()
                }
                .setCancelable(true)
                .create()
    }

    private fun showPlayFrameworkWrapperDialog(resultCode: Int) {
        // The PendingIntent can be null when the error has no resolution, and that case falls
        // through to the toast below.
        val errorResolutionPendingIntent = googleApiAvailability.getErrorResolutionPendingIntent(
                requireActivity(),
                resultCode,
                PlayServicesDialogFragment.PLAY_SERVICES_RESOLUTION_REQUEST
        )

        if (errorResolutionPendingIntent != null) {
            AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.dialog_google_play_services_map_incompatible_title))
                    .setMessage(String.format(
                            getString(R.string.dialog_google_play_services_map_incompatible_message),
                            getString(R.string.app_name)
                    ))
                    .setPositiveButton(getString(R.string.dialog_google_play_services_map_incompatible_positive)) { _, _ ->
                        try {
                            // send() throws when the PendingIntent has been cancelled, and the
                            // exception is only logged.
                            errorResolutionPendingIntent.send()
                        } catch (e: Exception) {
                            Timber.log(Log.ERROR, e)
                        }
                    }
                    .show()
        } else {
            // There is no errorResolutionPendingIntent to show the Play Services dialog.
            lanterenXS.getInstance().showToast("This device is not supported.", Toast.LENGTH_LONG)
        }
    }

    companion object {
        /**
         * Request code passed to getErrorResolutionPendingIntent.
         */
        const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    }
}
