/*
 * Wraps the item_medilist_dialog_fragment_enter_taken_medicine layout: a LinearLayout root and a
 * NumberPicker named mediTaken. The root fills both rootView and editName, so those two fields
 * always refer to the same object. bind checks for the picker; inflate creates the tree from the
 * layout resource and passes it to bind.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

/**
 * A view binding class for the layout resource "item_medilist_dialog_fragment_enter_taken_medicine.xml".
 */
public final class ItemMedilistDialogFragmentEnterTakenMedicineBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout editName;
    @NonNull
    public final NumberPicker mediTaken;

    private ItemMedilistDialogFragmentEnterTakenMedicineBinding(@NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2, @NonNull NumberPicker numberPicker) {
        this.rootView = linearLayout;
        this.editName = linearLayout2;
        this.mediTaken = numberPicker;
    }

    @NonNull
    public static ItemMedilistDialogFragmentEnterTakenMedicineBinding bind(@NonNull View view) {
        // The cast comes before any lookup, so a root that is not a LinearLayout throws
        // ClassCastException before the picker is searched.
        LinearLayout linearLayout = (LinearLayout) view;
        // Only one child is looked up, so no id variable is tracked and the message below uses
        // mediTaken directly.
        NumberPicker numberPicker = ViewBindings.findChildViewById(view, R.id.mediTaken);
        if (numberPicker != null) {
            // The root is passed twice, filling both rootView and editName, so editName needs no
            // lookup of its own.
            return new ItemMedilistDialogFragmentEnterTakenMedicineBinding(linearLayout, linearLayout, numberPicker);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.mediTaken)));
    }

    @NonNull
    public static ItemMedilistDialogFragmentEnterTakenMedicineBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemMedilistDialogFragmentEnterTakenMedicineBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflates with the parent only for layout params, then attaches by hand when
        // attachToParent is set. That path needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.item_medilist_dialog_fragment_enter_taken_medicine, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
