/*
 * Binds a layout rooted in a CoordinatorLayout that has a required RecyclerView child,
 * ble_devices. inflate builds the tree and hands its root to bind. bind finds the list below the
 * root, casts the root and returns a holder; if the list is absent, it throws a
 * NullPointerException naming the id.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lanteren.xs.android.core.R;

public final class FragmentScanDevicesBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final RecyclerView bleDevices;

    /**
     * Alias of the root view, set from the same cast in bind.
     */
    public final CoordinatorLayout content;

    private FragmentScanDevicesBinding(CoordinatorLayout rootView,
            RecyclerView bleDevices, CoordinatorLayout content) {
        this.rootView = rootView;
        this.bleDevices = bleDevices;
        this.content = content;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static FragmentScanDevicesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentScanDevicesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Not attached during inflation, so the view returned is the layout root that bind
        // expects.
        View root = inflater.inflate(2131492972, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentScanDevicesBinding bind(View rootView) {
        // Breaks out with the id of the first missing child view.
        int id;
        missingId: {
            RecyclerView bleDevices = ViewBindings.findChildViewById(rootView, R.id.ble_devices);
            if (bleDevices == null) {
                id = R.id.ble_devices;
                break missingId;
            }

            // The root cast happens only after the child check, so a missing list is reported
            // before any ClassCastException for a wrong root type.
            CoordinatorLayout content = (CoordinatorLayout) rootView;

            return new FragmentScanDevicesBinding((CoordinatorLayout) rootView, bleDevices, content);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
