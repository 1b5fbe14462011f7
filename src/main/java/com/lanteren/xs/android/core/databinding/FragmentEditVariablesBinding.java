/*
 * Gives typed access to a view tree whose root is a RecyclerView. inflate builds the tree from a
 * layout resource and hands the root to bind, which casts it and wraps it. The one exposed view is
 * the root itself, so getRoot and variablesRecyclerView return the same object.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class FragmentEditVariablesBinding implements ViewBinding {
    private final RecyclerView rootView;

    /**
     * Same object as rootView: bind passes the one cast view to both constructor parameters.
     */
    public final RecyclerView variablesRecyclerView;

    private FragmentEditVariablesBinding(RecyclerView rootView, RecyclerView variablesRecyclerView) {
        this.rootView = rootView;
        this.variablesRecyclerView = variablesRecyclerView;
    }

    @Override
    public RecyclerView getRoot() {
        return rootView;
    }

    public static FragmentEditVariablesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentEditVariablesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching, so the returned view is the layout's root and not parent.
        // parent only supplies layout parameters, and it must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(2131492969, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentEditVariablesBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        RecyclerView variablesRecyclerView = (RecyclerView) rootView;

        return new FragmentEditVariablesBinding((RecyclerView) rootView, variablesRecyclerView);
    }
}
