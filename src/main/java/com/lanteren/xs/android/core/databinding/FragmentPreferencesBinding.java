/*
 * Wraps a layout whose root is a FragmentContainerView and exposes that root under a second name,
 * scanFragment. inflate builds the tree from the layout resource and passes it to bind, which
 * checks for null, casts and constructs the holder.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;

public final class FragmentPreferencesBinding implements ViewBinding {
    private final FragmentContainerView rootView;

    /**
     * Refers to the same view as rootView; no child lookup is made.
     */
    public final FragmentContainerView scanFragment;

    private FragmentPreferencesBinding(FragmentContainerView rootView,
            FragmentContainerView scanFragment) {
        this.rootView = rootView;
        this.scanFragment = scanFragment;
    }

    @Override
    public FragmentContainerView getRoot() {
        return rootView;
    }

    public static FragmentPreferencesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentPreferencesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(2131492971, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentPreferencesBinding bind(View rootView) {
        // A null root is rejected up front, with the parameter name as the message, before the
        // cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        FragmentContainerView scanFragment = (FragmentContainerView) rootView;

        return new FragmentPreferencesBinding((FragmentContainerView) rootView, scanFragment);
    }
}
