/*
 * Inflates or binds the variable-editing dialog layout and hands back its LinearLayout root and
 * the one EditText it needs. Both inflate overloads feed into bind, which builds a binding only
 * when the EditText is found, so variableValueEditText is never null once constructed.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class DialogEditVariablesBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final EditText variableValueEditText;

    private DialogEditVariablesBinding(LinearLayout rootView, EditText variableValueEditText) {
        this.rootView = rootView;
        this.variableValueEditText = variableValueEditText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogEditVariablesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogEditVariablesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching, so parent only supplies layout params. attachToParent then
        // adds the view by hand, which needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_edit_variables, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogEditVariablesBinding bind(View rootView) {
        // Each lookup records its id so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.variable_value_edit_text;
            EditText variableValueEditText = ViewBindings.findChildViewById(rootView, id);
            if (variableValueEditText == null) {
                break missingId;
            }

            // The cast assumes the layout root is a LinearLayout; any other root type fails here
            // with ClassCastException.
            return new DialogEditVariablesBinding((LinearLayout) rootView, variableValueEditText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
