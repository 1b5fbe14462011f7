/*
 * Wraps the item_medilist_layout layout: a LinearLayout root holding an add Button and a ListView.
 * bind looks up the button first and then the list, and throws naming whichever is missing first.
 * inflate creates the tree from the layout resource and hands it to bind, so both entry points
 * apply the same presence checks.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

/**
 * A view binding class for the layout resource "item_medilist_layout.xml".
 */
public final class ItemMedilistLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button addButton;
    @NonNull
    public final ListView mediListView;

    private ItemMedilistLayoutBinding(@NonNull LinearLayout linearLayout, @NonNull Button button, @NonNull ListView listView) {
        this.rootView = linearLayout;
        this.addButton = button;
        this.mediListView = listView;
    }

    @NonNull
    public static ItemMedilistLayoutBinding bind(@NonNull View view) {
        // id tracks the current lookup. A missing addButton stops the search there, so
        // mediListView is only looked up once the button is found.
        int id = R.id.addButton;
        Button button = ViewBindings.findChildViewById(view, R.id.addButton);
        if (button != null) {
            id = R.id.mediListView;
            ListView listView = ViewBindings.findChildViewById(view, R.id.mediListView);
            if (listView != null) {
                // The root is cast after both lookups succeed. A root of another type surfaces as
                // ClassCastException here.
                return new ItemMedilistLayoutBinding((LinearLayout) view, button, listView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemMedilistLayoutBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root's layout attributes have no container to resolve against, and
        // the view stays detached.
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemMedilistLayoutBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The view is inflated detached against the parent and added only on request.
        // attachToParent true with a null viewGroup fails at addView.
        View inflate = layoutInflater.inflate(R.layout.item_medilist_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
