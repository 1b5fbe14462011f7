/*
 * Inflates or binds the couple-sensor overview fragment: a ConstraintLayout root with a guideline,
 * a skip button and an included web view layout. bind looks up the three children in order and
 * stops at the first missing id, throwing with its resource name. It turns the included view into
 * its own WebviewBinding, so the views of the nested layout are reached through webViewLayout.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class FragmentCoupleSensorOverviewBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final Guideline guideline10;

    public final Button skipCoupleSensors;

    /**
     * A nested binding built from the view found under web_view_layout, not that view itself.
     */
    public final WebviewBinding webViewLayout;

    private FragmentCoupleSensorOverviewBinding(ConstraintLayout rootView, Guideline guideline10,
            Button skipCoupleSensors, WebviewBinding webViewLayout) {
        this.rootView = rootView;
        this.guideline10 = guideline10;
        this.skipCoupleSensors = skipCoupleSensors;
        this.webViewLayout = webViewLayout;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentCoupleSensorOverviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentCoupleSensorOverviewBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Attach is false here, so parent only lends layout params. The view joins parent only
        // when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_couple_sensor_overview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentCoupleSensorOverviewBinding bind(View rootView) {
        // Each lookup records its id so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.guideline10;
            Guideline guideline10 = ViewBindings.findChildViewById(rootView, id);
            if (guideline10 == null) {
                break missingId;
            }

            id = R.id.skip_couple_sensors;
            Button skipCoupleSensors = ViewBindings.findChildViewById(rootView, id);
            if (skipCoupleSensors == null) {
                break missingId;
            }

            id = R.id.web_view_layout;
            View webViewLayout = ViewBindings.findChildViewById(rootView, id);
            if (webViewLayout == null) {
                break missingId;
            }
            // Runs only after the outer lookups succeed. Any exception WebviewBinding.bind throws
            // for the included layout passes out of this bind unchanged, bypassing the missing-id
            // message below.
            WebviewBinding binding_webViewLayout = WebviewBinding.bind(webViewLayout);

            return new FragmentCoupleSensorOverviewBinding((ConstraintLayout) rootView, guideline10, skipCoupleSensors,
                    binding_webViewLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
