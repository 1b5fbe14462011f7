/*
 * A fragment in the informed consent flow that lists each requested permission with its
 * description in a web view, then shows one checkbox per runtime permission or system setting the
 * study needs. The navigation args' permissions array decides which checkboxes appear.
 * updatePermissionButtons reads the current system state to show, check and enable each box.
 * updateAcceptButton then enables the activity's accept button only when every visible required
 * box is checked. Both run on resume, after any activity result and after a fully granted runtime
 * request, so changes made in system screens show up here; checkBoxList lives from onViewCreated
 * to onDestroyView.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.WebviewInformedconsentBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityInterface
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.Environment4
import com.lanteren.xs.android.core.utils.PermissionUtil
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.android.ext.android.inject

class InformedConsentPermissionFragment : Fragment(R.layout.webview_informedconsent) {
    private val binding by viewBinding(WebviewInformedconsentBinding::bind)
    /**
     * Holds the fragment's checkboxes for the current view; it is empty before onViewCreated and
     * after onDestroyView.
     */
    private val checkBoxList = ArrayList<CheckBox>()
    private val permissionUtil: PermissionUtil by inject()

    /**
     * Carries the permissions array that drives every visibility decision and the shouldFinish
     * flag passed to the host activity.
     */
    private val args: InformedConsentPermissionFragmentArgs by navArgs()

    /**
     * The getter builds a new dialog on each access. Allow requests only the dangerous permissions
     * that apply to the running Android version. Cancelling refreshes the boxes, which unchecks
     * the one the user just ticked if nothing was granted.
     */
    @get:TargetApi(Build.VERSION_CODES.M)
    private val alertPermissionDialog: AlertDialog
        get() = AlertDialog.Builder(requireActivity())
                .setTitle(R.string.informed_consent_permission_dialog_title)
                .setMessage(R.string.permission_dialog_message)
                .setPositiveButton(R.string.settings_button_allow_button) { _, _ ->
                    requestPermissions(permissionUtil.getDangerousPermissionsForCurrentAndroidVersion(args.permissions), PERMISSION_REQUEST_CODE)
                }
                .setOnCancelListener {
                    lanterenXS.getInstance().showToast(getString(R.string.permission_dialog_error_message), Toast.LENGTH_LONG)
                    updatePermissionButtons()
                }
                .setCancelable(true)
                .create()

    private fun allButtonsNotVisible(): Boolean {
        // An empty list means the view is not set up yet, so it counts as having no visible
        // button.
        if (checkBoxList.isEmpty()) return true
        return checkBoxList.all { it.visibility == View.GONE }
    }

    @SuppressLint("NewApi")
    private fun configureCheckBoxes() {
        // Every listener acts only when the box becomes checked and button.isPressed is true.
        // Programmatic changes from enableCheckBoxWithPermission therefore never open dialogs, and
        // unchecking does nothing.
        binding.grantPermissionButton.setOnCheckedChangeListener { button, isChecked -> if (isChecked && button.isPressed) alertPermissionDialog.show() }
        binding.grantLockAppsOverlayButton.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked && button.isPressed) {
                getDialogForPermission { _, _ -> permissionUtil.showOverlaySettings(requireActivity(), DRAW_OVERLAY_REQUEST_CODE) }.show()
            }
        }
        binding.enableLocationButton.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked && button.isPressed) {
                getDialogForPermission { _, _ -> permissionUtil.showLocationSettings(requireActivity(), LOCATION_REQUEST_CODE) }.show()
            }
        }
        // Battery optimization and Bluetooth skip the general confirmation dialog and open their
        // own prompt at once.
        binding.disableBatteryOptimizations.setOnCheckedChangeListener { button, isChecked -> if (isChecked && button.isPressed) permissionUtil.showDisableOptimizationDialog(requireActivity()) }
        binding.grantNotificationAccess.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked && button.isPressed) {
                getDialogForPermission { _, _ -> permissionUtil.showNotificationListenerSettings(requireActivity(), NOTIFICATION_ACCESS_REQUEST_CODE) }.show()
            }
        }
        binding.grantRemovableStorage.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked && button.isPressed) getDialogForPermission { _, _ -> permissionUtil.showExternalSdcardPermission(requireActivity(), REMOVABLE_STORAGE_ACCESS_REQUEST_CODE) }.show()
        }
        binding.enableBluetoothButton.setOnCheckedChangeListener { button, isChecked -> if (isChecked && button.isPressed) permissionUtil.showEnableBluetoothDialog(requireActivity(), ENABLE_BLUETOOTH_REQUEST_CODE) }
        binding.grantNotificationPolicyAccess.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked && button.isPressed) {
                getDialogForPermission { _, _ -> permissionUtil.showNotificationPolicyAccessPermission(requireActivity(), NOTIFICATION_POLICY_ACCESS_REQUEST_CODE) }.show()
            }
        }
        binding.grantPushNotificationAccess.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked && button.isPressed) {
                // No request code is passed here, so the result comes back through onResume rather
                // than onActivityResult.
                getDialogForPermission { _, _ ->
                    Toast.makeText(requireContext(), R.string.push_notifications_enable_dialog_message, Toast.LENGTH_LONG).show()
                    permissionUtil.enablePushNotifications(requireActivity())
                }.show()
            }
        }
        binding.grantExactAlarmPermission.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked && button.isPressed) {
                getDialogForPermission { _, _ ->
                    permissionUtil.showEnableExactAlarmPermission(requireActivity(), SCHEDULE_EXACT_ALARM_REQUEST_CODE)
                }.show()
            }
        }
        binding.disableHibernation.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked && button.isPressed) {
                getDialogForPermission { _, _ ->
                    permissionUtil.showHibernationPermission(requireActivity(), DISABLE_HIBERNATION_REQUEST_CODE)
                }.show()
            }
        }
    }

    /**
     * The order has no effect; the list is only scanned for visibility and checked state.
     */
    private fun constructCheckBoxList(): List<CheckBox> {
        return listOf(
                binding.grantLockAppsOverlayButton,
                binding.grantNotificationAccess,
                binding.grantPermissionButton,
                binding.disableBatteryOptimizations,
                binding.enableLocationButton,
                binding.grantRemovableStorage,
                binding.enableBluetoothButton,
                binding.grantNotificationPolicyAccess,
                binding.grantPushNotificationAccess,
                binding.grantExactAlarmPermission,
                binding.disableHibernation,
        )
    }

    /**
     * By default a checkbox is disabled once its permission is granted. isDisabled can be set separately,
     * so that the checkbox stays enabled while still showing the permission as granted.
     */
    private fun enableCheckBoxWithPermission(checkBox: CheckBox, isGranted: Boolean, isDisabled: Boolean = isGranted) {
        // Makes the box visible and reflects the state. With the default isDisabled, a granted box
        // is checked and locked (isGranted true gives isEnabled false), while an ungranted box is
        // unchecked and tappable.
        checkBox.visibility = View.VISIBLE
        checkBox.isEnabled = !isDisabled
        checkBox.isChecked = isGranted
    }

    /**
     * Shared confirmation dialog for settings-based permissions. Continue runs the caller's
     * listener. Exit refreshes the boxes and then cancels, and cancelling also fires the cancel
     * listener, so Exit shows the error toast and refreshes a second time.
     */
    private fun getDialogForPermission(positiveListener: DialogInterface.OnClickListener): AlertDialog = AlertDialog.Builder(requireActivity())
            .setTitle(R.string.informed_consent_permission_dialog_title)
            .setMessage(R.string.settings_informedconsent_general_permission_dialog_message)
            .setPositiveButton(R.string.settings_button_continue_button, positiveListener)
            .setNegativeButton(R.string.dialog_exit_button) { dialog, _ ->
                updatePermissionButtons()
                dialog.cancel()
            }
            .setOnCancelListener {
                lanterenXS.getInstance().showToast(getString(R.string.permission_dialog_error_message), Toast.LENGTH_LONG)
                updatePermissionButtons()
            }
            .setCancelable(true)
            .create()

    /**
     * Builds the HTML shown above the checkboxes: one bold, capitalised name plus description line
     * per permission, separated by br tags. An empty array yields an empty string.
     */
    private fun getHtmlForPermissions(permissions: Array<String>): String {
        val permissionList = mutableListOf<String>()
        val body = StringBuilder()
        permissionList.addAll(permissions)
        // Background location is dropped, removing one occurrence, so it gets no line of its own
        // in the list.
        if (permissionList.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            permissionList.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        for (permission in permissionList) {
            val name = permissionUtil.getNameFromPermission(requireActivity(), permission).replaceFirstChar { it.uppercase() }
            body.append("<b>$name: </b>${permissionUtil.getDescriptionFromPermission(requireActivity(), permission)}<br/>")
        }
        val html = body.toString()
        return html
    }

    private fun updateAcceptButton() {
        // True when no visible box is left unchecked, ignoring notification policy access,
        // hibernation, and battery optimization below Android S. For example, a visible unchecked
        // battery box leaves the button enabled on API 30 but disables it on API 31.
        val hasPermissions = checkBoxList
                .filter { it.visibility == View.VISIBLE }
                .filterNot { it.isChecked }
                .filterNot { it == binding.grantNotificationPolicyAccess }
                .filterNot { it == binding.disableHibernation }
                .filterNot { !AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S) && it == binding.disableBatteryOptimizations }
                .isEmpty()
        // Looked up in the activity's view tree, so the host layout must contain
        // informedConsentAcceptButton.
        requireActivity().findViewById<View>(R.id.informedConsentAcceptButton).isEnabled = hasPermissions
    }

    /**
     * Each block shows and sets one checkbox when its permission key is in args, some only on
     * certain API levels. Boxes no block reaches are left as the layout defines them.
     */
    private fun updatePermissionButtons() {
        val permissions = args.permissions
        if (permissions.toList().contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            enableCheckBoxWithPermission(
                    binding.enableLocationButton,
                    permissionUtil.isLocationEnabled(requireContext())
            )
        }
        if (permissions.toList().contains("com.lanteren.xs.android.permission.ACCESS_NOTIFICATIONS")) {
            enableCheckBoxWithPermission(
                    binding.grantNotificationAccess,
                    permissionUtil.hasNotificationAccessPermission(requireContext())
            )
        }
        // Removable storage is offered only below Android Q and only when an SD card is present.
        if (permissions.toList().contains("com.lanteren.xs.android.permission.REMOVABLE_STORAGE") && Environment4.hasSdCard() && AndroidVersionUtil.isLower(Build.VERSION_CODES.Q)) {
            enableCheckBoxWithPermission(
                    binding.grantRemovableStorage,
                    permissionUtil.hasRemovableStoragePermission()
            )
        }

        // The push notification box is offered only below Tiramisu.
        if (permissions.toList().contains("com.lanteren.xs.android.permission.SHOW_PUSH_NOTIFICATIONS") && AndroidVersionUtil.isLower(Build.VERSION_CODES.TIRAMISU)) {
            enableCheckBoxWithPermission(
                    binding.grantPushNotificationAccess,
                    permissionUtil.arePushNotificationsEnabled(requireContext())
            )
        }

        if (permissions.toList().contains("com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH")) {
            // On Android S and up without BLUETOOTH_CONNECT, the box is locked whatever the
            // Bluetooth state. For example, with connect denied and Bluetooth off, it is unchecked
            // and disabled; otherwise it is locked only while Bluetooth is on.
            val undoableWhenGranted = AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S)
                    && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED
            enableCheckBoxWithPermission(
                    binding.enableBluetoothButton,
                    permissionUtil.isBluetoothEnabled(),
                    undoableWhenGranted || permissionUtil.isBluetoothEnabled()
            )
        }

        // Notification policy access and battery optimization boxes are shown on M and up even
        // when args do not list them.
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.M)) {
            if (permissionUtil.containsDangerousPermissions(args.permissions)) {
                // The check uses the version-filtered list, so permissions that do not exist on
                // this Android version cannot keep the box unchecked.
                val permissionsList = permissionUtil.getDangerousPermissionsForCurrentAndroidVersion(args.permissions)
                enableCheckBoxWithPermission(
                        binding.grantPermissionButton,
                        permissionUtil.hasPermissions(permissionsList, requireContext())
                )
            }
            if (permissions.toList().contains("com.lanteren.xs.android.permission.LOCK_OTHER_APPS")) {
                enableCheckBoxWithPermission(
                        binding.grantLockAppsOverlayButton,
                        permissionUtil.canDrawOverlay(requireContext())
                )
            }
            enableCheckBoxWithPermission(
                    binding.grantNotificationPolicyAccess,
                    permissionUtil.isNotificationPolicyAccessAvailable(requireContext())
            )
            enableCheckBoxWithPermission(
                    binding.disableBatteryOptimizations,
                    permissionUtil.hasBatteryOptimizationPermission(requireContext())
            )
        }

        // Hibernation is checked against context, which may be null, rather than requireContext.
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q) && permissions.toList().contains("com.lanteren.xs.android.permission.DISABLE_HIBERNATION")) {
            enableCheckBoxWithPermission(
                    binding.disableHibernation,
                    permissionUtil.isHibernationIsDisabledOrNotAvailable(context)
            )
        }

        // The battery box is relabelled to cover exact alarms too. The exact alarm box is not
        // excluded in updateAcceptButton, so on S and up it must be checked before accepting.
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S) && permissions.toList().contains(Manifest.permission.SCHEDULE_EXACT_ALARM)) {
            binding.disableBatteryOptimizations.text = requireContext().getString(R.string.settings_exempt_from_battery_optimization_and_exact_alarms)
            enableCheckBoxWithPermission(
                    binding.grantExactAlarmPermission,
                    permissionUtil.hasExactAlarmPermission(requireContext())
            )
        }

        // Hides the whole button area when no checkbox ended up visible.
        binding.grantButtonLayout.isVisible = !allButtonsNotVisible()
    }

    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //Handle external sd card
        if (requestCode == REMOVABLE_STORAGE_ACCESS_REQUEST_CODE) {
            // The granted tree URI gets persistable read and write access so it survives restarts.
            // Its string form is stored in the REMOVABLE_STORAGE_DIR variable, which is created
            // with the external storage path as its default if it does not exist.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val treeUri = data.data
                if (treeUri != null) {
                    requireActivity().contentResolver.takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    Variable.getOrCreateVariable("REMOVABLE_STORAGE_DIR", "String", Environment.getExternalStorageDirectory().absolutePath)
                            .value = data.dataString
                }
            }
        }
        // Every request code, including cancelled results, leads to a refresh of the boxes and the
        // accept button.
        updatePermissionButtons()
        updateAcceptButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops references to the destroyed view's checkboxes. The next onViewCreated refills the
        // list; without this, it would collect duplicates from old views.
        checkBoxList.clear()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                for (result in grantResults) {
                    // A single denial shows the error toast and returns, so the boxes are
                    // refreshed here only when every permission was granted.
                    if (result == PackageManager.PERMISSION_DENIED) {
                        lanterenXS.getInstance().showToast(getString(R.string.permission_dialog_error_message), Toast.LENGTH_LONG)
                        return
                    }
                }
                updatePermissionButtons()
                updateAcceptButton()
            }
        }
    }

    /**
     * Catches changes made in system screens opened without a request code, such as the push
     * notification settings.
     */
    override fun onResume() {
        super.onResume()
        updatePermissionButtons()
        updateAcceptButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before configureCheckBoxes and the first onResume refresh, which both rely on
        // the list being filled.
        checkBoxList.addAll(constructCheckBoxList())

        val html = getHtmlForPermissions(args.permissions)
        binding.webViewLayout.webViewPlaceholder.run {
            // Transparent so the page blends into the fragment's background. The HTML is loaded
            // inline as UTF-8 text.
            setBackgroundColor(Color.TRANSPARENT)
            loadData(html, "text/html", "UTF-8")
        }

        configureCheckBoxes()
        // The host activity must implement InformedConsentActivityInterface; the cast throws
        // otherwise. The update waits until the activity is at least created.
        requireActivity().apply {
            setTitle(R.string.informed_consent_permission_title)
            // runs in the activity's lifecycle scope
            lifecycleScope.launchWhenCreated {
                (requireActivity() as InformedConsentActivityInterface).updateAcceptToFinishButton(args.shouldFinish)
            }
        }
    }

    /**
     * Request codes tell results apart. onActivityResult inspects only the removable storage code,
     * and onRequestPermissionsResult handles only PERMISSION_REQUEST_CODE.
     */
    companion object {
        private const val PERMISSION_REQUEST_CODE = 1
        private const val DRAW_OVERLAY_REQUEST_CODE = 2
        private const val LOCATION_REQUEST_CODE = 3
        private const val NOTIFICATION_ACCESS_REQUEST_CODE = 5
        private const val REMOVABLE_STORAGE_ACCESS_REQUEST_CODE = 6
        private const val ENABLE_BLUETOOTH_REQUEST_CODE = 7
        private const val NOTIFICATION_POLICY_ACCESS_REQUEST_CODE = 8
        private const val SCHEDULE_EXACT_ALARM_REQUEST_CODE = 9
        private const val DISABLE_HIBERNATION_REQUEST_CODE = 10
    }
}
