/*
 * Binds a ConstraintLayout-rooted screen with a Guideline, a skip Button and a nested sub-tree
 * bound through WebviewBinding. inflate builds the tree and passes its root to bind. bind looks up
 * the three children in order, binds the nested one and returns a holder; the first child not
 * found is reported by resource name in a NullPointerException.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;

public final class InformedConsentDeviceCompatibilityOverviewBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * Guideline is a View too, so it is found by id like the others and must be present or bind
     * fails.
     */
    public final Guideline guideline10;

    public final Button skipDeviceInformation;

    public final WebviewBinding webViewLayout;

    private InformedConsentDeviceCompatibilityOverviewBinding(ConstraintLayout rootView,
            Guideline guideline10, Button skipDeviceInformation,
            WebviewBinding webViewLayout) {
        this.rootView = rootView;
        this.guideline10 = guideline10;
        this.skipDeviceInformation = skipDeviceInformation;
        this.webViewLayout = webViewLayout;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static InformedConsentDeviceCompatibilityOverviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static InformedConsentDeviceCompatibilityOverviewBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The root is added to parent only afterwards and only when asked, which keeps bind's
        // input the layout root.
        View root = inflater.inflate(2131492981, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static InformedConsentDeviceCompatibilityOverviewBinding bind(View rootView) {
        // Breaks out with the id of the first missing child view.
        int id;
        missingId: {
            Guideline guideline10 = ViewBindings.findChildViewById(rootView, R.id.guideline10);
            if (guideline10 == null) {
                id = R.id.guideline10;
                break missingId;
            }

            Button skipDeviceInformation = ViewBindings.findChildViewById(rootView, R.id.skip_device_information);
            if (skipDeviceInformation == null) {
                id = R.id.skip_device_information;
                break missingId;
            }

            // Looked up last, so a missing guideline or skip button is reported in preference to
            // this one.
            View webViewLayout = ViewBindings.findChildViewById(rootView, R.id.web_view_layout);
            if (webViewLayout == null) {
                id = R.id.web_view_layout;
                break missingId;
            }

            // The nested bind runs only after all three lookups succeed, so it never gets a null
            // view from this method.
            WebviewBinding binding_webViewLayout = WebviewBinding.bind(webViewLayout);

            return new InformedConsentDeviceCompatibilityOverviewBinding((ConstraintLayout) rootView, guideline10,
                    skipDeviceInformation, binding_webViewLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
