/*
 * Wraps the form tester fragment layout, a single RecyclerView that is both the root and
 * formRecyclerView. inflate inflates without attaching, adds the view to parent when asked, and
 * hands it to bind, which only null-checks and casts it.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanteren.xs.android.core.R;

public final class FormTesterFragmentBinding implements ViewBinding {
    private final RecyclerView rootView;

    public final RecyclerView formRecyclerView;

    private FormTesterFragmentBinding(RecyclerView rootView, RecyclerView formRecyclerView) {
        this.rootView = rootView;
        this.formRecyclerView = formRecyclerView;
    }

    @Override
    public RecyclerView getRoot() {
        return rootView;
    }

    public static FormTesterFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FormTesterFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent without attaching lets the inflater apply the parent's layout params. The
        // add below then requires parent to be non-null.
        View root = inflater.inflate(R.layout.form_tester_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FormTesterFragmentBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the layout root is not a RecyclerView.
        RecyclerView formRecyclerView = (RecyclerView) rootView;
        return new FormTesterFragmentBinding((RecyclerView) rootView, formRecyclerView);
    }
}
