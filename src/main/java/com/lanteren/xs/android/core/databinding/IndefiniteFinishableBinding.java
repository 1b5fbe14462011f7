/*
 * Binds a ConstraintLayout-rooted layout that holds a ProgressView, an ImageView, a nested
 * CoordinatorLayout, a Button and a TextView, all required. inflate builds the tree from the
 * layout resource and passes its root to bind. bind looks up the five children in a fixed order
 * and either builds the holder or throws a NullPointerException naming the first id it could not
 * find.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lanteren.xs.android.core.R;
import com.rey.material.widget.ProgressView;

public final class IndefiniteFinishableBinding implements ViewBinding {
    /**
     * No public field refers to the root; callers reach it through getRoot.
     */
    private final ConstraintLayout rootView;

    public final ProgressView indefiniteCompletableProgressBar;

    public final ImageView indefiniteCompletableProgressFinishedImage;

    /**
     * A CoordinatorLayout found below the root, not the root itself, which is a ConstraintLayout.
     */
    public final CoordinatorLayout indefiniteCompletableProgressLayout;

    public final Button indefiniteCompletableShowFile;

    public final TextView indefiniteCompletableText;

    private IndefiniteFinishableBinding(ConstraintLayout rootView,
            ProgressView indefiniteCompletableProgressBar,
            ImageView indefiniteCompletableProgressFinishedImage,
            CoordinatorLayout indefiniteCompletableProgressLayout,
            Button indefiniteCompletableShowFile, TextView indefiniteCompletableText) {
        this.rootView = rootView;
        this.indefiniteCompletableProgressBar = indefiniteCompletableProgressBar;
        this.indefiniteCompletableProgressFinishedImage = indefiniteCompletableProgressFinishedImage;
        this.indefiniteCompletableProgressLayout = indefiniteCompletableProgressLayout;
        this.indefiniteCompletableShowFile = indefiniteCompletableShowFile;
        this.indefiniteCompletableText = indefiniteCompletableText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static IndefiniteFinishableBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static IndefiniteFinishableBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false and calling addView separately keeps the return value as the inflated
        // root, which bind needs; with true, the inflater would hand back parent instead.
        View root = inflater.inflate(2131492979, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static IndefiniteFinishableBinding bind(View rootView) {
        // Breaks out with the id of the first missing child view.
        int id;
        missingId: {
            // The assignment casts the found view to ProgressView, so a view of another class
            // under this id fails with ClassCastException.
            ProgressView indefiniteCompletableProgressBar = ViewBindings.findChildViewById(rootView, R.id.indefiniteCompletableProgressBar);
            if (indefiniteCompletableProgressBar == null) {
                id = R.id.indefiniteCompletableProgressBar;
                break missingId;
            }

            ImageView indefiniteCompletableProgressFinishedImage = ViewBindings.findChildViewById(rootView, R.id.indefiniteCompletableProgressFinishedImage);
            if (indefiniteCompletableProgressFinishedImage == null) {
                id = R.id.indefiniteCompletableProgressFinishedImage;
                break missingId;
            }

            CoordinatorLayout indefiniteCompletableProgressLayout = ViewBindings.findChildViewById(rootView, R.id.indefiniteCompletableProgressLayout);
            if (indefiniteCompletableProgressLayout == null) {
                id = R.id.indefiniteCompletableProgressLayout;
                break missingId;
            }

            // Lookups stop at the first miss, so later views are never searched once one is
            // absent. For example, a missing show-file button means the text view is not checked.
            Button indefiniteCompletableShowFile = ViewBindings.findChildViewById(rootView, R.id.indefinite_completable_show_file);
            if (indefiniteCompletableShowFile == null) {
                id = R.id.indefinite_completable_show_file;
                break missingId;
            }

            TextView indefiniteCompletableText = ViewBindings.findChildViewById(rootView, R.id.indefiniteCompletableText);
            if (indefiniteCompletableText == null) {
                id = R.id.indefiniteCompletableText;
                break missingId;
            }

            // Every lookup succeeded; the root cast here throws ClassCastException if the tree is
            // not rooted in a ConstraintLayout.
            return new IndefiniteFinishableBinding((ConstraintLayout) rootView, indefiniteCompletableProgressBar,
                    indefiniteCompletableProgressFinishedImage, indefiniteCompletableProgressLayout,
                    indefiniteCompletableShowFile, indefiniteCompletableText);
        }
        // Only reached via break missingId, so id is always assigned; getResourceName turns it
        // into the package, type and entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
