/*
 * Wraps the level_up_view layout, whose root is a single TextView. bind does no child lookups; it
 * uses the root for both rootView and newLevelView. inflate builds the view from the layout
 * resource and passes it to bind.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import java.util.Objects;

/**
 * A view binding class for the layout resource "level_up_view.xml".
 */
public final class LevelUpViewBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;
    @NonNull
    public final TextView newLevelView;

    private LevelUpViewBinding(@NonNull TextView textView, @NonNull TextView textView2) {
        this.rootView = textView;
        this.newLevelView = textView2;
    }

    @NonNull
    public static LevelUpViewBinding bind(@NonNull View view) {
        // A null view fails here with a NullPointerException carrying the message rootView. A view
        // that is not a TextView fails at the cast on the next line.
        Objects.requireNonNull(view, "rootView");
        TextView textView = (TextView) view;
        // The same TextView fills both fields, so newLevelView and getRoot return one object.
        return new LevelUpViewBinding(textView, textView);
    }

    @NonNull
    public static LevelUpViewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static LevelUpViewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflates against the parent without attaching it, and adds the view only when asked.
        // That case needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.level_up_view, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
