/*
 * Binds a CoordinatorLayout-rooted layout with a required FloatingActionButton, message, and a
 * required LinearLayout, ui_container. inflate builds the tree and hands its root to bind. bind
 * casts the root, finds both children and returns a holder, or throws a NullPointerException
 * naming the first id not found.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;

public final class HomescreenBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    /**
     * Alias of rootView; both come from casting the same view.
     */
    public final CoordinatorLayout homeScreen;

    public final FloatingActionButton message;

    public final LinearLayout uiContainer;

    private HomescreenBinding(CoordinatorLayout rootView, CoordinatorLayout homeScreen,
            FloatingActionButton message, LinearLayout uiContainer) {
        this.rootView = rootView;
        this.homeScreen = homeScreen;
        this.message = message;
        this.uiContainer = uiContainer;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static HomescreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HomescreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Kept detached during inflation, so bind receives the layout root rather than parent.
        View root = inflater.inflate(2131492975, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HomescreenBinding bind(View rootView) {
        // Breaks out with the id of the first missing child view.
        int id;
        missingId: {
            // The root cast comes before the child lookups, so a root of the wrong type raises
            // ClassCastException before any child is searched.
            CoordinatorLayout homeScreen = (CoordinatorLayout) rootView;

            FloatingActionButton message = ViewBindings.findChildViewById(rootView, R.id.message);
            if (message == null) {
                id = R.id.message;
                break missingId;
            }

            // Checked after message, so if both are missing, the exception reports message.
            LinearLayout uiContainer = ViewBindings.findChildViewById(rootView, R.id.ui_container);
            if (uiContainer == null) {
                id = R.id.ui_container;
                break missingId;
            }

            return new HomescreenBinding((CoordinatorLayout) rootView, homeScreen, message, uiContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
