/*
 * Binds a RelativeLayout-rooted layout with three buttons, a button container and a status
 * TextView, all of which must be present. inflate builds the tree and passes its root to bind.
 * bind looks up each child in a fixed order and, on the first miss, stops and throws a
 * NullPointerException with that view's resource name. On success the holder also exposes the root
 * a second time as mainlayout.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;

public final class Geopointmapv2LayoutBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final Button cancelLocation;

    public final Button locationAccept;

    public final LinearLayout locationButtons;

    public final Button locationShow;

    public final TextView locationStatus;

    /**
     * Same object as rootView, taken from the cast in bind rather than from a lookup.
     */
    public final RelativeLayout mainlayout;

    private Geopointmapv2LayoutBinding(RelativeLayout rootView, Button cancelLocation,
            Button locationAccept, LinearLayout locationButtons,
            Button locationShow, TextView locationStatus,
            RelativeLayout mainlayout) {
        this.rootView = rootView;
        this.cancelLocation = cancelLocation;
        this.locationAccept = locationAccept;
        this.locationButtons = locationButtons;
        this.locationShow = locationShow;
        this.locationStatus = locationStatus;
        this.mainlayout = mainlayout;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static Geopointmapv2LayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static Geopointmapv2LayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached; if attachToParent is true, parent must be non-null, since addView is
        // then called on it.
        View root = inflater.inflate(2131492974, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static Geopointmapv2LayoutBinding bind(View rootView) {
        // Breaks out with the id of the first missing child view.
        int id;
        missingId: {
            // Lookups run in constructor order. For example, with both cancel_location and
            // location_show absent, the exception names only cancel_location.
            Button cancelLocation = ViewBindings.findChildViewById(rootView, R.id.cancel_location);
            if (cancelLocation == null) {
                id = R.id.cancel_location;
                break missingId;
            }

            Button locationAccept = ViewBindings.findChildViewById(rootView, R.id.location_accept);
            if (locationAccept == null) {
                id = R.id.location_accept;
                break missingId;
            }

            // The container and the buttons are looked up separately, each anywhere below the
            // root, whether or not nested in location_buttons.
            LinearLayout locationButtons = ViewBindings.findChildViewById(rootView, R.id.location_buttons);
            if (locationButtons == null) {
                id = R.id.location_buttons;
                break missingId;
            }

            Button locationShow = ViewBindings.findChildViewById(rootView, R.id.location_show);
            if (locationShow == null) {
                id = R.id.location_show;
                break missingId;
            }

            TextView locationStatus = ViewBindings.findChildViewById(rootView, R.id.location_status);
            if (locationStatus == null) {
                id = R.id.location_status;
                break missingId;
            }

            // Reached only when all five lookups succeeded; a root of another type throws
            // ClassCastException here.
            RelativeLayout mainlayout = (RelativeLayout) rootView;

            return new Geopointmapv2LayoutBinding((RelativeLayout) rootView, cancelLocation, locationAccept,
                    locationButtons, locationShow, locationStatus, mainlayout);
        }
        // Reached only through a break, with id set by the failing check.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
