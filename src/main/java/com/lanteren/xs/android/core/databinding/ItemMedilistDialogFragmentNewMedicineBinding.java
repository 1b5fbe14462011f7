/*
 * Wraps the item_medilist_dialog_fragment_new_medicine layout: a LinearLayout root, two EditTexts
 * (mediDose and mediName) and a Spinner (mediType). As in the taken-medicine dialog layout, the
 * root also fills editName. bind searches the three children in order and throws naming the first
 * one it cannot find. inflate builds the tree and delegates to bind.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

/**
 * A view binding class for the layout resource "item_medilist_dialog_fragment_new_medicine.xml".
 */
public final class ItemMedilistDialogFragmentNewMedicineBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout editName;
    @NonNull
    public final EditText mediDose;
    @NonNull
    public final EditText mediName;
    @NonNull
    public final Spinner mediType;

    private ItemMedilistDialogFragmentNewMedicineBinding(@NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2, @NonNull EditText editText, @NonNull EditText editText2, @NonNull Spinner spinner) {
        this.rootView = linearLayout;
        this.editName = linearLayout2;
        this.mediDose = editText;
        this.mediName = editText2;
        this.mediType = spinner;
    }

    @NonNull
    public static ItemMedilistDialogFragmentNewMedicineBinding bind(@NonNull View view) {
        // The cast runs before any search, so a wrong root type fails with ClassCastException even
        // when all children exist.
        LinearLayout linearLayout = (LinearLayout) view;
        // id is reassigned before each lookup. For example, with mediDose and mediName present but
        // mediType missing, id is mediType when the throw runs, and the message names it.
        int id = R.id.mediDose;
        EditText editText = ViewBindings.findChildViewById(view, R.id.mediDose);
        if (editText != null) {
            id = R.id.mediName;
            EditText editText2 = ViewBindings.findChildViewById(view, R.id.mediName);
            if (editText2 != null) {
                id = R.id.mediType;
                Spinner spinner = ViewBindings.findChildViewById(view, R.id.mediType);
                if (spinner != null) {
                    // Argument order is root, root again for editName, then dose, name and
                    // spinner. The two EditTexts share a type, so swapping them would compile but
                    // fill the wrong fields.
                    return new ItemMedilistDialogFragmentNewMedicineBinding(linearLayout, linearLayout, editText, editText2, spinner);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemMedilistDialogFragmentNewMedicineBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Uses a null parent, so the root's layout attributes are not resolved and nothing is
        // attached.
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemMedilistDialogFragmentNewMedicineBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The parent supplies layout params only. addView runs when attachToParent is true, which
        // then needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.item_medilist_dialog_fragment_new_medicine, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
