/*
 * Wraps the divider layout, whose root view is itself the divider. No child lookup or cast is
 * needed, so any View type is accepted as the root. inflate hands the view to bind after an
 * optional manual attach.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.lanteren.xs.android.core.R;

public final class DividerBinding implements ViewBinding {
    private final View rootView;

    public final View divider;

    private DividerBinding(View rootView, View divider) {
        this.rootView = rootView;
        this.divider = divider;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static DividerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DividerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.divider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DividerBinding bind(View rootView) {
        // This explicit check takes the place of the per-id lookups that other bindings use; a
        // null root is the only way this bind can fail.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        View divider = rootView;
        return new DividerBinding(rootView, divider);
    }
}
