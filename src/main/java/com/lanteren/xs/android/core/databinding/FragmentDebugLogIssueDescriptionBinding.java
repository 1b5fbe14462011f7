/*
 * Inflates or binds the debug-log issue-description screen, exposing its ConstraintLayout root and
 * the EditText for the description text. The inflate overloads inflate without attaching, add the
 * view to parent only on request, and then call bind. bind builds the binding only when the
 * EditText is found and otherwise throws, naming its id.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class FragmentDebugLogIssueDescriptionBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final EditText sendDebugLogIssueDescriptionField;

    private FragmentDebugLogIssueDescriptionBinding(ConstraintLayout rootView,
            EditText sendDebugLogIssueDescriptionField) {
        this.rootView = rootView;
        this.sendDebugLogIssueDescriptionField = sendDebugLogIssueDescriptionField;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentDebugLogIssueDescriptionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentDebugLogIssueDescriptionBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params to the inflater. With attachToParent true, the add below
        // also requires parent to be non-null.
        View root = inflater.inflate(R.layout.fragment_debug_log_issue_description, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentDebugLogIssueDescriptionBinding bind(View rootView) {
        // Each lookup records its id so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.send_debug_log_issue_description_field;
            EditText sendDebugLogIssueDescriptionField = ViewBindings.findChildViewById(rootView, id);
            if (sendDebugLogIssueDescriptionField == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a ConstraintLayout.
            return new FragmentDebugLogIssueDescriptionBinding((ConstraintLayout) rootView,
                    sendDebugLogIssueDescriptionField);
        }
        // getResourceName turns the int id back into its package-qualified resource name for the
        // message, for example one ending in :id/send_debug_log_issue_description_field.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
