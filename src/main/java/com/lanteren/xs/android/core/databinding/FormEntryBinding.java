/*
 * Inflates or binds the form entry screen: a CoordinatorLayout root containing a scroll view, a
 * progress container, a ProgressView header, a relative layout and a floating action button. bind
 * checks five children by id in order and stops at the first missing id, throwing an exception
 * that names it. It builds the binding only after all five are found, so no field is null. Both
 * inflate overloads inflate without attaching and pass the result to bind.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;
import com.rey.material.widget.ProgressView;

public final class FormEntryBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    /**
     * Filled from the root by a cast in bind, so it is the same object as rootView.
     */
    public final CoordinatorLayout formEntryLayout;

    public final LinearLayout formEntryProgress;

    public final ScrollView formScrollview;

    public final ProgressView pbHeaderProgress;

    public final RelativeLayout rl;

    public final FloatingActionButton scrollIndicatorGroup;

    private FormEntryBinding(CoordinatorLayout rootView, CoordinatorLayout formEntryLayout,
            LinearLayout formEntryProgress, ScrollView formScrollview,
            ProgressView pbHeaderProgress, RelativeLayout rl,
            FloatingActionButton scrollIndicatorGroup) {
        this.rootView = rootView;
        this.formEntryLayout = formEntryLayout;
        this.formEntryProgress = formEntryProgress;
        this.formScrollview = formScrollview;
        this.pbHeaderProgress = pbHeaderProgress;
        this.rl = rl;
        this.scrollIndicatorGroup = scrollIndicatorGroup;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static FormEntryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FormEntryBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.form_entry, parent, false);
        // This is the only place the view is added to parent. The one-argument overload passes
        // false, so its null parent never reaches here, but a direct caller passing null with true
        // gets a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FormEntryBinding bind(View rootView) {
        // Each lookup records its id so the error can name the missing view.
        int id;
        missingId: {
            // The cast comes first, so a root of the wrong type fails with ClassCastException
            // before any child lookup.
            CoordinatorLayout formEntryLayout = (CoordinatorLayout) rootView;

            id = R.id.form_entry_progress;
            LinearLayout formEntryProgress = ViewBindings.findChildViewById(rootView, id);
            if (formEntryProgress == null) {
                break missingId;
            }

            id = R.id.form_scrollview;
            ScrollView formScrollview = ViewBindings.findChildViewById(rootView, id);
            if (formScrollview == null) {
                break missingId;
            }

            id = R.id.pb_header_progress;
            ProgressView pbHeaderProgress = ViewBindings.findChildViewById(rootView, id);
            if (pbHeaderProgress == null) {
                break missingId;
            }

            id = R.id.rl;
            RelativeLayout rl = ViewBindings.findChildViewById(rootView, id);
            if (rl == null) {
                break missingId;
            }

            // Example: if rl and scroll_indicator_group are both absent, the break at rl fires
            // first and the message names rl's resource, ending in :id/rl.
            id = R.id.scroll_indicator_group;
            FloatingActionButton scrollIndicatorGroup = ViewBindings.findChildViewById(rootView, id);
            if (scrollIndicatorGroup == null) {
                break missingId;
            }

            return new FormEntryBinding((CoordinatorLayout) rootView, formEntryLayout,
                    formEntryProgress, formScrollview, pbHeaderProgress, rl, scrollIndicatorGroup);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
