/*
 * Lists the permissions stored under KEY_PERMISSIONS as HTML and shows one checkbox for each kind
 * of grant the list or Android version needs, each leading to a system dialog or settings screen.
 * onCreateView parses the list into the shared permissions array and installs the checkbox
 * listeners. onResume, onRequestPermissionsResult and onActivityResult then refresh each checkbox
 * from the real system state and recompute the accept button. Accept is enabled only when every
 * visible checkbox except battery optimization is checked, so the permissions array must be filled
 * before the first refresh.
 */
package com.lanteren.xs.android.core.informedconsent.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.ui.LanterenWebView;
import com.lanteren.xs.android.core.utils.AndroidVersionUtil;
import com.lanteren.xs.android.core.utils.Environment4;
import com.lanteren.xs.android.core.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionFragment extends AcceptFragment {
    /**
     * Shared-preferences key whose value is a semicolon-separated list of permission names.
     */
    public static String KEY_PERMISSIONS = "permissions";

    /**
     * Each request code tags one system screen or request; on return only
     * REMOVABLE_STORAGE_ACCESS_REQUEST_CODE and PERMISSION_REQUEST_CODE get special handling, and
     * other results just trigger a refresh.
     */
    private static int NOTIFICATION_ACCESS_REQUEST_CODE = 5;
    private static int REMOVABLE_STORAGE_ACCESS_REQUEST_CODE = 6;
    private static int ENABLE_BLUETOOTH_REQUEST_CODE = 7;
    private static int NOTIFICATION_POLICY_ACCESS_REQUEST_CODE = 8;
    public static int PERMISSION_REQUEST_CODE = 1;
    private static int DRAW_OVERLAY_REQUEST_CODE = 2;
    private static int LOCATION_REQUEST_CODE = 3;
    private static int ACCESSIBILITY_SERVICE_REQUEST_CODE = 4;

    /**
     * Stays empty unless getHtmlForPermissions parses a non-empty preference, in which case only
     * the version-gated checkboxes that ignore the list can appear.
     */
    private String[] permissions = new String[0];

    @BindView(R.id.webViewPlaceholder)
    LanterenWebView permissionWebView;

    @BindView(R.id.grantNotificationAccess)
    CheckBox grantNotificationAccess;

    @BindView(R.id.grantNotificationPolicyAccess)
    CheckBox grantNotificationPolicyAccess;

    @BindView(R.id.grantPermissionButton)
    CheckBox grantPermissionButton;

    @BindView(R.id.grantLockAppsOverlayButton)
    CheckBox grantLockAppsOverlayButton;

    @BindView(R.id.grantLockAppsAccessibilityButton)
    CheckBox grantLockAppsAccessibilityButton;

    @BindView(R.id.enableLocationButton)
    CheckBox enableLocationButton;

    @BindView(R.id.enableBluetoothButton)
    CheckBox enableBluetoothButton;

    @BindView(R.id.disableBatteryOptimizations)
    CheckBox disableBatteryOptimizations;

    @BindView(R.id.grantRemovableStorage)
    CheckBox grantRemovableStorage;

    @BindView(R.id.grantButtonLayout)
    LinearLayout grantButtonLayout;

    /**
     * Every checkbox the accept and visibility checks iterate over; built in onCreateView once the
     * fields are bound.
     */
    private List<CheckBox> checkBoxList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.webview_informedconsent, container, false);
        ButterKnife.bind(this, rootView);

        // Must come after binding, because the list collects the bound fields and would otherwise
        // hold nulls.
        checkBoxList = constructCheckBoxList();

        permissionWebView.setBackgroundColor(Color.TRANSPARENT);
        // An empty default yields empty HTML and leaves permissions as an empty array.
        String htmlForPermissions = getHtmlForPermissions(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(KEY_PERMISSIONS, ""));
        permissionWebView.loadData(htmlForPermissions, "text/html", "UTF-8");

        // Only listeners are installed here; checkbox states are set later in onResume.
        configureCheckBoxes();


        getActivity().setTitle(R.string.permission_title);

        return rootView;
    }

    /**
     * Splits the list on ';' and appends one bold name with its description per entry, e.g. "A;B;"
     * becomes two lines because String.split drops trailing empty strings. An empty list returns
     * "" and leaves permissions unchanged.
     */
    private String getHtmlForPermissions(String permissionList) {
        StringBuilder permissionHtml = new StringBuilder();
        if (!permissionList.equals("")) {
            permissions = permissionList.split(";");
            for (String permission : permissions) {
                String permissionName = PermissionUtil.getNameFromPermission(getActivity(), permission);
                String permissionDescription = PermissionUtil.getDescriptionFromPermission(getActivity(), permission);
                permissionHtml.append("<b>" + permissionName + ": </b>" + permissionDescription + "<br/>");
            }
        }
        return permissionHtml.toString();
    }
    /**
     * The order here only fixes iteration order; both checks that use the list give the same
     * result in any order.
     */
    private List<CheckBox> constructCheckBoxList() {
        List<CheckBox> checkBoxList = new ArrayList<>();
        checkBoxList.add(grantLockAppsAccessibilityButton);
        checkBoxList.add(grantLockAppsOverlayButton);
        checkBoxList.add(grantNotificationAccess);
        checkBoxList.add(grantPermissionButton);
        checkBoxList.add(disableBatteryOptimizations);
        checkBoxList.add(enableLocationButton);
        checkBoxList.add(grantRemovableStorage);
        checkBoxList.add(enableBluetoothButton);
        checkBoxList.add(grantNotificationPolicyAccess);
        return checkBoxList;
    }

    /**
     * Every listener acts only when the box becomes checked and isPressed() is true, so the
     * programmatic setChecked in enableCheckBoxWithPermission never opens a dialog, and unchecking
     * does nothing.
     */
    public void configureCheckBoxes() {
        PermissionFragment fragment = this;

        // Runtime permissions go through an explanatory dialog that then asks the system for them.
        grantPermissionButton.setOnCheckedChangeListener((button, checked) -> {
            if (checked && button.isPressed()) {
                fragment.getAlertPermissionDialog().show();
            }

        });
        grantLockAppsOverlayButton.setOnCheckedChangeListener((button, checked) -> {
            if (checked && button.isPressed()) {
                fragment.getDialogForPermission((dialog, which) ->
                        PermissionUtil.showOverlaySettings(fragment.getActivity(), DRAW_OVERLAY_REQUEST_CODE)
                ).show();
            }
        });
        grantLockAppsAccessibilityButton.setOnCheckedChangeListener((button, checked) -> {
            if (checked && button.isPressed()) {
                fragment.getDialogForPermission((dialog, which) ->
                        PermissionUtil.showAccessibilitySettings(fragment.getActivity(), ACCESSIBILITY_SERVICE_REQUEST_CODE)
                ).show();
            }
        });
        enableLocationButton.setOnCheckedChangeListener((button, checked) -> {
            if (checked && button.isPressed()) {
                fragment.getDialogForPermission((dialog, which) ->
                        PermissionUtil.showLocationSettings(fragment.getActivity(), LOCATION_REQUEST_CODE)
                ).show();
            }
        });
        // Battery optimization and bluetooth skip the intermediate dialog and go straight to
        // PermissionUtil.
        disableBatteryOptimizations.setOnCheckedChangeListener((button, checked) -> {
            if (checked && button.isPressed()) {
                PermissionUtil.showDisableOptimizationDialog(fragment.getActivity());
            }
        });
        grantNotificationAccess.setOnCheckedChangeListener((button, checked) -> {
            if (checked && button.isPressed()) {
                fragment.getDialogForPermission(((dialog, which) ->
                        PermissionUtil.showNotificationListenerSettings(fragment.getActivity(), NOTIFICATION_ACCESS_REQUEST_CODE)
                )).show();
            }
        });
        grantRemovableStorage.setOnCheckedChangeListener((button, checked) -> {
            if (checked && button.isPressed()) {
                fragment.getDialogForPermission((dialog, which) ->
                        PermissionUtil.showExternalSdcardPermission(fragment.getActivity(), REMOVABLE_STORAGE_ACCESS_REQUEST_CODE)
                ).show();
            }
        });
        enableBluetoothButton.setOnCheckedChangeListener((button, checked) -> {
            if (checked && button.isPressed()) {
                PermissionUtil.showEnableBluetoothDialog(fragment.getActivity(), ENABLE_BLUETOOTH_REQUEST_CODE);
            }
        });
        grantNotificationPolicyAccess.setOnCheckedChangeListener((button, checked) -> {
            if (checked && button.isPressed()) {
                fragment.getDialogForPermission(((dialog, which) ->
                        PermissionUtil.showNotificationPolicyAccessPermission(fragment.getActivity(), NOTIFICATION_POLICY_ACCESS_REQUEST_CODE)
                )).show();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        updatePermissionButtons();
        updateAcceptButton();
    }

    /**
     * Shows and sets a checkbox only when the requested permissions and Android version call for
     * it; checkboxes not handled keep whatever visibility they already have. A granted checkbox
     * ends up checked and disabled.
     */
    private void updatePermissionButtons() {
        List<String> permissionList = Arrays.asList(this.permissions);

        if (permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION) || permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            enableCheckBoxWithPermission(enableLocationButton, PermissionUtil.isLocationEnabled(getContext()));
        }

        // Notification access and removable storage are only offered from KitKat onward.
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.KITKAT)) {
            if (permissionList.contains("com.lanteren.xs.android.permission.ACCESS_NOTIFICATIONS")) {
                enableCheckBoxWithPermission(grantNotificationAccess, PermissionUtil.hasNotificationAccessPermission(getContext()));
            }

            // Skipped when no SD card is present, even if the permission was requested.
            if (permissionList.contains("com.lanteren.xs.android.permission.REMOVABLE_STORAGE") && Environment4.hasSdCard()) {
                enableCheckBoxWithPermission(grantRemovableStorage, PermissionUtil.hasRemovableStoragePermission());
            }
        }

        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.LOLLIPOP)) {
            // Either the custom lock permission or GET_TASKS brings up the accessibility checkbox.
            if (permissionList.contains("com.lanteren.xs.android.permission.LOCK_OTHER_APPS") || permissionList.contains(Manifest.permission.GET_TASKS)) {
                enableCheckBoxWithPermission(grantLockAppsAccessibilityButton, PermissionUtil.isAccessibilitySettingsOn(getContext()));
            }

            if (permissionList.contains("com.lanteren.xs.android.permission.LANTEREN_SENSOR")) {
                enableCheckBoxWithPermission(enableBluetoothButton, PermissionUtil.isBluetoothEnabled());
            }

        }

        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.M)) {
            // Custom permissions are filtered out with removeLanterenPermissions before asking
            // whether the remaining ones are held.
            if (PermissionUtil.containsDangerousPermissions(permissions)) {
                enableCheckBoxWithPermission(grantPermissionButton, PermissionUtil.hasPermissions(PermissionUtil.removeLanterenPermissions(permissions), getContext()));
            }

            if (permissionList.contains("com.lanteren.xs.android.permission.LOCK_OTHER_APPS")) {
                enableCheckBoxWithPermission(grantLockAppsOverlayButton, PermissionUtil.canDrawOverlay(getContext()));
            }

            // These two are shown on Marshmallow and later whatever the permission list says.
            enableCheckBoxWithPermission(grantNotificationPolicyAccess, PermissionUtil.isNotificationPolicyAccessAvailable(getContext()));
            enableCheckBoxWithPermission(disableBatteryOptimizations, PermissionUtil.hasBatteryOptimizationPermission(getContext()));
        }

        // The layout is hidden only when every checkbox is GONE; an INVISIBLE one keeps it
        // visible.
        grantButtonLayout.setVisibility(allButtonsNotVisible() ? View.GONE : View.VISIBLE);
    }

    /**
     * Granted: checked and disabled, so it cannot be unticked. Not granted: unchecked and enabled,
     * so the user can tap it to start the grant.
     */
    private void enableCheckBoxWithPermission(CheckBox checkbox, boolean hasPermission) {
        checkbox.setVisibility(View.VISIBLE);
        checkbox.setEnabled(!hasPermission);
        checkbox.setChecked(hasPermission);

    }

    /**
     * Visible unchecked boxes block accept and hidden ones count as granted; e.g. an unchecked
     * visible location box gives false, while an unchecked battery box is ignored.
     */
    public void updateAcceptButton() {
        boolean allGranted = true;
        for (CheckBox checkBox : checkBoxList) {
            allGranted &= checkBox.equals(disableBatteryOptimizations) || checkBox.getVisibility() != View.VISIBLE || checkBox.isChecked();

        }
        enableAcceptButton(allGranted);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the runtime request is handled; an empty grantResults array leaves granted true.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean granted = true;

            for (int permission : grantResults) {
                granted &= permission == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                updatePermissionButtons();
                updateAcceptButton();
            } else {
                // A denial only shows the error toast; the checkbox states are refreshed by the
                // next onResume.
                lanterenXS.getInstance().showToast(getString(R.string.grant_permissions_error), Toast.LENGTH_LONG);
            }

        }
    }

    /**
     * Explains the runtime permissions and, on the positive button, asks the activity to request
     * them with PERMISSION_REQUEST_CODE.
     */
    @TargetApi(23)
    private AlertDialog getAlertPermissionDialog() {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_required)
                .setMessage(R.string.grant_permissions_message)
                .setPositiveButton(R.string.grant_permissions, new DialogInterface.OnClickListener() {

                    @TargetApi(23)
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Permissions removed by removeLanterenPermissions are not requested from
                        // the system.
                        getActivity().requestPermissions(PermissionUtil.removeLanterenPermissions(permissions), PERMISSION_REQUEST_CODE);

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Refreshing resets the checkbox the user just ticked to the real
                        // permission state.
                        lanterenXS.getInstance().showToast(getString(R.string.grant_permissions_error), Toast.LENGTH_LONG);
                        updatePermissionButtons();
                    }
                })
                .setCancelable(true)
                .create();
    }

    /**
     * Shows a confirmation before a system settings screen; OK runs the given listener. Cancel
     * refreshes the checkboxes and then cancels the dialog, which also fires the cancel listener
     * and its error toast.
     */
    private AlertDialog getDialogForPermission(DialogInterface.OnClickListener positiveButton) {
        PermissionFragment fragment = this;

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_required)
                .setMessage(R.string.grant_permission_in_system_dialog_message)
                .setPositiveButton(R.string.ok, positiveButton)
                .setNegativeButton(R.string.cancel, ((dialog, which) -> {
                    fragment.updatePermissionButtons();
                    dialog.cancel();
                }))
                .setOnCancelListener(dialog -> lanterenXS.getInstance().showToast(fragment.getString(R.string.grant_permissions_error), Toast.LENGTH_LONG))
                .setCancelable(true)
                .create();
    }

    /**
     * True only when every checkbox in checkBoxList is GONE.
     */
    private boolean allButtonsNotVisible() {
        boolean allInvisible = true;

        for (CheckBox checkBox : checkBoxList) {
            allInvisible &= checkBox.getVisibility() == View.GONE;
        }
        return allInvisible;
    }



    /**
     * For the removable-storage request with RESULT_OK and a URI, keeps read and write access to
     * that URI across restarts and records it. Every request code then refreshes the checkboxes
     * and the accept button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REMOVABLE_STORAGE_ACCESS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                // Both read and write access are kept for the chosen URI.
                int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

                getActivity().getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);

                // Fetches the String variable REMOVABLE_STORAGE_DIR, passing the external storage
                // path as its initial value, and replaces the value with the chosen URI string.
                Variable removableSdcardDirectory = Variable.getOrCreateVariable("REMOVABLE_STORAGE_DIR", "String", Environment.getExternalStorageDirectory().getAbsolutePath());
                removableSdcardDirectory.setValue(data.getDataString());
            }
        }

        updatePermissionButtons();
        updateAcceptButton();
    }

    /**
     * No extra work is done on accept, because the accept button is enabled only once the required
     * grants are checked.
     */
    @Override
    public boolean onAccept() {
        return true;
    }
}
