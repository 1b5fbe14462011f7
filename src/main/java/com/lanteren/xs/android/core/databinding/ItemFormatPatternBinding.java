/*
 * Wraps the item_format_pattern layout, whose root is a ConstraintLayout, and exposes its
 * PatternLockView as a typed field. An instance comes either from inflate, which builds the view
 * tree from the layout resource and hands it to bind, or from bind alone on a tree that already
 * exists. Both paths end in the private constructor, so every instance holds a non-null root and
 * pattern view.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.andrognito.patternlockview.PatternLockView;
import com.lanteren.xs.android.core.R;

/**
 * A view binding class for the layout resource "item_format_pattern.xml".
 */
public final class ItemFormatPatternBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final PatternLockView patternLockView;

    private ItemFormatPatternBinding(@NonNull ConstraintLayout constraintLayout, @NonNull PatternLockView patternLockView) {
        this.rootView = constraintLayout;
        this.patternLockView = patternLockView;
    }

    @NonNull
    public static ItemFormatPatternBinding bind(@NonNull View view) {
        // id holds the resource being searched for, so that the exception below can name the
        // missing view by its resource name.
        int id = R.id.pattern_lock_view;
        PatternLockView patternLockView = ViewBindings.findChildViewById(view, R.id.pattern_lock_view);
        if (patternLockView != null) {
            // The cast to ConstraintLayout runs only after the child is found, so a root of
            // another type fails here with ClassCastException.
            return new ItemFormatPatternBinding((ConstraintLayout) view, patternLockView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemFormatPatternBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemFormatPatternBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed with attach set to false, so the parent can supply the root's
        // layout params without taking the view yet. Attaching is done by hand below, which means
        // attachToParent true needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.item_format_pattern, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
