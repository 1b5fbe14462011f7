/*
 * Wraps the item_medilist_adapter_medicine layout: a LinearLayout root and two TextViews, mediName
 * and mediTaken. bind finds both TextViews under the given view and throws if either is absent.
 * inflate builds the tree from the layout resource and delegates to bind, so callers get the same
 * checks whether they inflate fresh or bind an existing row view.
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
 * A view binding class for the layout resource "item_medilist_adapter_medicine.xml".
 */
public final class ItemMedilistAdapterMedicineBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView mediName;
    @NonNull
    public final TextView mediTaken;

    private ItemMedilistAdapterMedicineBinding(@NonNull LinearLayout linearLayout, @NonNull TextView textView, @NonNull TextView textView2) {
        this.rootView = linearLayout;
        this.mediName = textView;
        this.mediTaken = textView2;
    }

    @NonNull
    public static ItemMedilistAdapterMedicineBinding bind(@NonNull View view) {
        // id follows the lookup in progress. If mediName is found but mediTaken is not, id has
        // already moved to mediTaken when the throw runs, so the message names mediTaken.
        int id = R.id.mediName;
        TextView textView = ViewBindings.findChildViewById(view, R.id.mediName);
        if (textView != null) {
            id = R.id.mediTaken;
            TextView textView2 = ViewBindings.findChildViewById(view, R.id.mediTaken);
            if (textView2 != null) {
                // The root is cast to LinearLayout only after both children are found. A root of
                // another type raises ClassCastException here instead of the missing-view
                // exception.
                return new ItemMedilistAdapterMedicineBinding((LinearLayout) view, textView, textView2);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemMedilistAdapterMedicineBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent and no attach, the root's layout attributes are not resolved against any
        // container.
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemMedilistAdapterMedicineBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // A parent is given only for layout params. Attachment happens through addView, so
        // attachToParent true needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.item_medilist_adapter_medicine, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
