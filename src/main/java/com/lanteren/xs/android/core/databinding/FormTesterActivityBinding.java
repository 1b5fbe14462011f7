/*
 * Wraps the form tester activity layout, whose root is a FragmentContainerView exposed both
 * through getRoot and as formTesterFragment. There are no child lookups: inflate attaches the
 * inflated root to parent if asked, then bind null-checks and casts it.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.lanteren.xs.android.core.R;

public final class FormTesterActivityBinding implements ViewBinding {
    private final FragmentContainerView rootView;

    public final FragmentContainerView formTesterFragment;

    private FormTesterActivityBinding(FragmentContainerView rootView,
            FragmentContainerView formTesterFragment) {
        this.rootView = rootView;
        this.formTesterFragment = formTesterFragment;
    }

    @Override
    public FragmentContainerView getRoot() {
        return rootView;
    }

    public static FormTesterActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FormTesterActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.form_tester_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FormTesterActivityBinding bind(View rootView) {
        // A null root gets this explicit message; a non-null root of another type fails at the
        // cast instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Same reference as rootView; the second cast below narrows it again for the constructor.
        FragmentContainerView formTesterFragment = (FragmentContainerView) rootView;
        return new FormTesterActivityBinding((FragmentContainerView) rootView,
                formTesterFragment);
    }
}
