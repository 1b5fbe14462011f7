/*
 * Wraps the material_expandable_recycler_view layout, whose root is a LinearLayout. bind searches
 * for no children and stores the root in both rootView and expandableItems. inflate creates the
 * view from the layout resource and hands it to bind.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import java.util.Objects;

/**
 * A view binding class for the layout resource "material_expandable_recycler_view.xml".
 */
public final class MaterialExpandableRecyclerViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout expandableItems;

    private MaterialExpandableRecyclerViewBinding(@NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2) {
        this.rootView = linearLayout;
        this.expandableItems = linearLayout2;
    }

    @NonNull
    public static MaterialExpandableRecyclerViewBinding bind(@NonNull View view) {
        // A null view fails here with NullPointerException and the message rootView. Any view that
        // is not a LinearLayout fails at the cast that follows.
        Objects.requireNonNull(view, "rootView");
        LinearLayout linearLayout = (LinearLayout) view;
        // The root is passed twice, so expandableItems and getRoot refer to the same LinearLayout.
        return new MaterialExpandableRecyclerViewBinding(linearLayout, linearLayout);
    }

    @NonNull
    public static MaterialExpandableRecyclerViewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root's layout attributes are not resolved and nothing is attached.
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static MaterialExpandableRecyclerViewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The parent is used only for layout params. A true attachToParent requires a non-null
        // viewGroup for addView.
        View inflate = layoutInflater.inflate(R.layout.material_expandable_recycler_view, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
