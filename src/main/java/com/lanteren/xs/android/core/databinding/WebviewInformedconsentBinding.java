/*
 * Binds the main informed-consent layout: twelve CheckBoxes, the LinearLayout grantButtonLayout
 * and an included webview layout, all under a LinearLayout root. bind resolves the ids in
 * alphabetical field order and stops at the first missing one. A layout lacking several views
 * therefore reports only the earliest in that order. The include is wrapped in a WebviewBinding,
 * whose own bind checks the web view inside it. inflate creates the tree detached and attaches it
 * only on request, then passes the root to bind.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class WebviewInformedconsentBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final CheckBox disableBatteryOptimizations;

    public final CheckBox disableHibernation;

    public final CheckBox enableBluetoothButton;

    public final CheckBox enableLocationButton;

    /**
     * This field is typed as a LinearLayout. If the view with this id is another kind, the
     * assignment in bind fails with ClassCastException rather than the missing-view error.
     */
    public final LinearLayout grantButtonLayout;

    public final CheckBox grantExactAlarmPermission;

    public final CheckBox grantLockAppsAccessibilityButton;

    public final CheckBox grantLockAppsOverlayButton;

    public final CheckBox grantNotificationAccess;

    public final CheckBox grantNotificationPolicyAccess;

    public final CheckBox grantPermissionButton;

    public final CheckBox grantPushNotificationAccess;

    public final CheckBox grantRemovableStorage;

    public final WebviewBinding webViewLayout;

    /**
     * The fifteen references arrive in declaration order, and the call in bind passes them in the
     * same order. Adding a view means updating the field, parameter, assignment and that call
     * together.
     */
    private WebviewInformedconsentBinding(LinearLayout rootView,
            CheckBox disableBatteryOptimizations, CheckBox disableHibernation,
            CheckBox enableBluetoothButton, CheckBox enableLocationButton,
            LinearLayout grantButtonLayout, CheckBox grantExactAlarmPermission,
            CheckBox grantLockAppsAccessibilityButton, CheckBox grantLockAppsOverlayButton,
            CheckBox grantNotificationAccess, CheckBox grantNotificationPolicyAccess,
            CheckBox grantPermissionButton, CheckBox grantPushNotificationAccess,
            CheckBox grantRemovableStorage, WebviewBinding webViewLayout) {
        this.rootView = rootView;
        this.disableBatteryOptimizations = disableBatteryOptimizations;
        this.disableHibernation = disableHibernation;
        this.enableBluetoothButton = enableBluetoothButton;
        this.enableLocationButton = enableLocationButton;
        this.grantButtonLayout = grantButtonLayout;
        this.grantExactAlarmPermission = grantExactAlarmPermission;
        this.grantLockAppsAccessibilityButton = grantLockAppsAccessibilityButton;
        this.grantLockAppsOverlayButton = grantLockAppsOverlayButton;
        this.grantNotificationAccess = grantNotificationAccess;
        this.grantNotificationPolicyAccess = grantNotificationPolicyAccess;
        this.grantPermissionButton = grantPermissionButton;
        this.grantPushNotificationAccess = grantPushNotificationAccess;
        this.grantRemovableStorage = grantRemovableStorage;
        this.webViewLayout = webViewLayout;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static WebviewInformedconsentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WebviewInformedconsentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.webview_informedconsent, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run one at a time. id is reassigned before each one, so after a break it names the
     * view that was just missing.
     */
    public static WebviewInformedconsentBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.disableBatteryOptimizations;
            // findChildViewById searches every view below the root at any depth, including inside
            // grantButtonLayout, but never the root itself.
            CheckBox disableBatteryOptimizations = ViewBindings.findChildViewById(rootView, id);
            if (disableBatteryOptimizations == null) {
                break missingId;
            }

            id = R.id.disableHibernation;
            CheckBox disableHibernation = ViewBindings.findChildViewById(rootView, id);
            if (disableHibernation == null) {
                break missingId;
            }

            id = R.id.enableBluetoothButton;
            CheckBox enableBluetoothButton = ViewBindings.findChildViewById(rootView, id);
            if (enableBluetoothButton == null) {
                break missingId;
            }

            id = R.id.enableLocationButton;
            CheckBox enableLocationButton = ViewBindings.findChildViewById(rootView, id);
            if (enableLocationButton == null) {
                break missingId;
            }

            id = R.id.grantButtonLayout;
            LinearLayout grantButtonLayout = ViewBindings.findChildViewById(rootView, id);
            if (grantButtonLayout == null) {
                break missingId;
            }

            id = R.id.grantExactAlarmPermission;
            CheckBox grantExactAlarmPermission = ViewBindings.findChildViewById(rootView, id);
            if (grantExactAlarmPermission == null) {
                break missingId;
            }

            id = R.id.grantLockAppsAccessibilityButton;
            CheckBox grantLockAppsAccessibilityButton = ViewBindings.findChildViewById(rootView, id);
            if (grantLockAppsAccessibilityButton == null) {
                break missingId;
            }

            id = R.id.grantLockAppsOverlayButton;
            CheckBox grantLockAppsOverlayButton = ViewBindings.findChildViewById(rootView, id);
            if (grantLockAppsOverlayButton == null) {
                break missingId;
            }

            id = R.id.grantNotificationAccess;
            CheckBox grantNotificationAccess = ViewBindings.findChildViewById(rootView, id);
            if (grantNotificationAccess == null) {
                break missingId;
            }

            id = R.id.grantNotificationPolicyAccess;
            CheckBox grantNotificationPolicyAccess = ViewBindings.findChildViewById(rootView, id);
            if (grantNotificationPolicyAccess == null) {
                break missingId;
            }

            id = R.id.grantPermissionButton;
            CheckBox grantPermissionButton = ViewBindings.findChildViewById(rootView, id);
            if (grantPermissionButton == null) {
                break missingId;
            }

            id = R.id.grantPushNotificationAccess;
            CheckBox grantPushNotificationAccess = ViewBindings.findChildViewById(rootView, id);
            if (grantPushNotificationAccess == null) {
                break missingId;
            }

            id = R.id.grantRemovableStorage;
            CheckBox grantRemovableStorage = ViewBindings.findChildViewById(rootView, id);
            if (grantRemovableStorage == null) {
                break missingId;
            }

            id = R.id.web_view_layout;
            // The include is found as a plain View. WebviewBinding.bind checks its structure next,
            // and a failure there throws an exception naming the placeholder id rather than
            // web_view_layout.
            View webViewLayout = ViewBindings.findChildViewById(rootView, id);
            if (webViewLayout == null) {
                break missingId;
            }
            WebviewBinding binding_webViewLayout = WebviewBinding.bind(webViewLayout);

            // The root is cast to LinearLayout only after every lookup has passed, so a wrong root
            // type surfaces as ClassCastException, not as a missing id.
            return new WebviewInformedconsentBinding((LinearLayout) rootView,
                    disableBatteryOptimizations, disableHibernation, enableBluetoothButton,
                    enableLocationButton, grantButtonLayout, grantExactAlarmPermission,
                    grantLockAppsAccessibilityButton, grantLockAppsOverlayButton,
                    grantNotificationAccess, grantNotificationPolicyAccess, grantPermissionButton,
                    grantPushNotificationAccess, grantRemovableStorage, binding_webViewLayout);
        }
        // getResourceName gives the package:type/entry form. For example, a missing
        // grantRemovableStorage makes the message end with id/grantRemovableStorage.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
