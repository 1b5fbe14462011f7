/*
 * Connects PermissionFragment's eleven bound fields to views in the inflated layout, namely the
 * web view, nine checkboxes and the button layout, and clears them again on unbind. The
 * constructor looks each view up by id with Utils.findRequiredViewAsType, which fails when the id
 * is missing or the view has another type; the quoted field name makes that error identify which
 * field could not be bound. The binding keeps the fragment as its target until unbind, which drops
 * that reference first and then nulls every field, so the fragment no longer holds views after its
 * layout is gone.
 */
package com.lanteren.xs.android.core.informedconsent.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenWebView;

public class PermissionFragment_ViewBinding implements Unbinder {
    private PermissionFragment target;

    /**
     * Every field is assigned before the fragment uses it, since PermissionFragment builds its
     * checkbox list right after binding.
     */
    public PermissionFragment_ViewBinding(PermissionFragment target, View source) {
        this.target = target;

        target.permissionWebView = Utils.findRequiredViewAsType(source, R.id.webViewPlaceholder, "field 'permissionWebView'", LanterenWebView.class);
        target.grantNotificationAccess = Utils.findRequiredViewAsType(source, R.id.grantNotificationAccess, "field 'grantNotificationAccess'", CheckBox.class);
        target.grantNotificationPolicyAccess = Utils.findRequiredViewAsType(source, R.id.grantNotificationPolicyAccess, "field 'grantNotificationPolicyAccess'", CheckBox.class);
        target.grantPermissionButton = Utils.findRequiredViewAsType(source, R.id.grantPermissionButton, "field 'grantPermissionButton'", CheckBox.class);
        target.grantLockAppsOverlayButton = Utils.findRequiredViewAsType(source, R.id.grantLockAppsOverlayButton, "field 'grantLockAppsOverlayButton'", CheckBox.class);
        target.grantLockAppsAccessibilityButton = Utils.findRequiredViewAsType(source, R.id.grantLockAppsAccessibilityButton, "field 'grantLockAppsAccessibilityButton'", CheckBox.class);
        target.enableLocationButton = Utils.findRequiredViewAsType(source, R.id.enableLocationButton, "field 'enableLocationButton'", CheckBox.class);
        target.enableBluetoothButton = Utils.findRequiredViewAsType(source, R.id.enableBluetoothButton, "field 'enableBluetoothButton'", CheckBox.class);
        target.disableBatteryOptimizations = Utils.findRequiredViewAsType(source, R.id.disableBatteryOptimizations, "field 'disableBatteryOptimizations'", CheckBox.class);
        target.grantRemovableStorage = Utils.findRequiredViewAsType(source, R.id.grantRemovableStorage, "field 'grantRemovableStorage'", CheckBox.class);
        target.grantButtonLayout = Utils.findRequiredViewAsType(source, R.id.grantButtonLayout, "field 'grantButtonLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PermissionFragment target = this.target;
        // A second unbind on the same binding throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each field bound in the constructor is nulled here, so the two lists must be kept in
        // step when a view is added.
        target.permissionWebView = null;
        target.grantNotificationAccess = null;
        target.grantNotificationPolicyAccess = null;
        target.grantPermissionButton = null;
        target.grantLockAppsOverlayButton = null;
        target.grantLockAppsAccessibilityButton = null;
        target.enableLocationButton = null;
        target.enableBluetoothButton = null;
        target.disableBatteryOptimizations = null;
        target.grantRemovableStorage = null;
        target.grantButtonLayout = null;
    }
}
