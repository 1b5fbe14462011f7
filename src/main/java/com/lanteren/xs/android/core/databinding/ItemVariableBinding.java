/*
 * Wraps the item_variable layout: a LinearLayout root with two TextViews, variable_name and
 * variable_value. bind requires both to exist under the given view; inflate builds the tree from
 * the layout resource and passes it to bind. Every instance therefore holds non-null name and
 * value views.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

/**
 * A view binding class for the layout resource "item_variable.xml".
 */
public final class ItemVariableBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView variableName;
    @NonNull
    public final TextView variableValue;

    private ItemVariableBinding(@NonNull LinearLayout linearLayout, @NonNull TextView textView, @NonNull TextView textView2) {
        this.rootView = linearLayout;
        this.variableName = textView;
        this.variableValue = textView2;
    }

    @NonNull
    public static ItemVariableBinding bind(@NonNull View view) {
        // id is updated before each search, so the exception names the first absent view. If
        // variable_name is missing, variable_value is never looked up.
        int id = R.id.variable_name;
        TextView textView = ViewBindings.findChildViewById(view, R.id.variable_name);
        if (textView != null) {
            id = R.id.variable_value;
            TextView textView2 = ViewBindings.findChildViewById(view, R.id.variable_value);
            if (textView2 != null) {
                // The cast to LinearLayout happens only after both lookups succeed, so a wrong
                // root type raises ClassCastException here.
                return new ItemVariableBinding((LinearLayout) view, textView, textView2);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemVariableBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // A null parent means the root's layout attributes are not resolved and nothing is
        // attached.
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemVariableBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The parent is used only for layout params. Attaching happens through addView and needs a
        // non-null viewGroup when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.item_variable, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
