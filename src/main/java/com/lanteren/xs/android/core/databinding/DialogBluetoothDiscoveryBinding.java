/*
 * Inflates or binds the Bluetooth-discovery dialog layout and exposes its root LinearLayout,
 * progress bar and status text as typed fields. Callers use inflate, which always ends in bind, or
 * call bind directly on a view that is already inflated. bind checks that each required child
 * exists before the constructor runs, so every field of a built binding is non-null.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class DialogBluetoothDiscoveryBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Same object as rootView, because bind fills it by casting the root rather than by looking up
     * a child.
     */
    public final LinearLayout linearLayout1;

    public final ProgressBar progressBar1;

    public final TextView tvBtDiscoveryInProgress;

    private DialogBluetoothDiscoveryBinding(LinearLayout rootView, LinearLayout linearLayout1,
            ProgressBar progressBar1, TextView tvBtDiscoveryInProgress) {
        this.rootView = rootView;
        this.linearLayout1 = linearLayout1;
        this.progressBar1 = progressBar1;
        this.tvBtDiscoveryInProgress = tvBtDiscoveryInProgress;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogBluetoothDiscoveryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogBluetoothDiscoveryBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach false lets the inflater size the root from the parent's
        // layout params without adding it. The add happens just below only when asked, and then
        // parent must be non-null.
        View root = inflater.inflate(R.layout.dialog_bluetooth_discovery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogBluetoothDiscoveryBinding bind(View rootView) {
        // Each lookup records its id so the error can name the missing view.
        int id;
        missingId: {
            LinearLayout linearLayout1 = (LinearLayout) rootView;

            // The ids are checked in order, so if both children are missing the exception names
            // progressBar1, not the text view.
            id = R.id.progressBar1;
            ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar1 == null) {
                break missingId;
            }

            id = R.id.tv_bt_discovery_InProgress;
            TextView tvBtDiscoveryInProgress = ViewBindings.findChildViewById(rootView, id);
            if (tvBtDiscoveryInProgress == null) {
                break missingId;
            }

            return new DialogBluetoothDiscoveryBinding((LinearLayout) rootView, linearLayout1,
                    progressBar1, tvBtDiscoveryInProgress);
        }
        // getResourceName gives the package-qualified name, for example one ending in
        // :id/tv_bt_discovery_InProgress, which is appended to the fixed message prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
