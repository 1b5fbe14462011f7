/*
 * Wraps the expandable-list card layout, whose root CardView is the only view it exposes, both
 * through getRoot and as expandableListCardView. inflate inflates without attaching, adds the view
 * to parent if asked, then calls bind.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.lanteren.xs.android.core.R;

public final class ExpandableListCardviewBinding implements ViewBinding {
    private final CardView rootView;

    public final CardView expandableListCardView;

    private ExpandableListCardviewBinding(CardView rootView, CardView expandableListCardView) {
        this.rootView = rootView;
        this.expandableListCardView = expandableListCardView;
    }

    @Override
    public CardView getRoot() {
        return rootView;
    }

    public static ExpandableListCardviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ExpandableListCardviewBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.expandable_list_cardview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ExpandableListCardviewBinding bind(View rootView) {
        // There are no children to look up, so a null root is checked here directly. Otherwise
        // bind fails only at the CardView cast below, when the root has another type.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Both fields end up referencing the same object.
        CardView expandableListCardView = (CardView) rootView;
        return new ExpandableListCardviewBinding((CardView) rootView, expandableListCardView);
    }
}
