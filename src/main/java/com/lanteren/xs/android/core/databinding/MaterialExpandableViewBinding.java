/*
 * Wraps the material_expandable_view layout: a LinearLayout root holding two FrameLayouts, two
 * ImageViews and a RelativeLayout. bind looks up the five children in a fixed order and throws
 * naming the first one it cannot find. inflate builds the tree from the layout resource and
 * delegates to bind, so every instance carries all five views.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

/**
 * A view binding class for the layout resource "material_expandable_view.xml".
 */
public final class MaterialExpandableViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout elementContainer;
    @NonNull
    public final ImageView expandableArrow;
    @NonNull
    public final ImageView expandableIcon;
    @NonNull
    public final RelativeLayout expandableLayout;
    @NonNull
    public final FrameLayout headerContent;

    private MaterialExpandableViewBinding(@NonNull LinearLayout linearLayout, @NonNull FrameLayout frameLayout, @NonNull ImageView imageView, @NonNull ImageView imageView2, @NonNull RelativeLayout relativeLayout, @NonNull FrameLayout frameLayout2) {
        this.rootView = linearLayout;
        this.elementContainer = frameLayout;
        this.expandableArrow = imageView;
        this.expandableIcon = imageView2;
        this.expandableLayout = relativeLayout;
        this.headerContent = frameLayout2;
    }

    @NonNull
    public static MaterialExpandableViewBinding bind(@NonNull View view) {
        // id is reassigned before each of the five lookups, in the order elementContainer,
        // expandableArrow, expandableIcon, expandableLayout, headerContent. For example, with the
        // first three found and expandableLayout missing, the message names expandableLayout, and
        // headerContent is never searched.
        int id = R.id.elementContainer;
        FrameLayout frameLayout = ViewBindings.findChildViewById(view, R.id.elementContainer);
        if (frameLayout != null) {
            id = R.id.expandableArrow;
            ImageView imageView = ViewBindings.findChildViewById(view, R.id.expandableArrow);
            if (imageView != null) {
                id = R.id.expandableIcon;
                ImageView imageView2 = ViewBindings.findChildViewById(view, R.id.expandableIcon);
                if (imageView2 != null) {
                    id = R.id.expandableLayout;
                    RelativeLayout relativeLayout = ViewBindings.findChildViewById(view, R.id.expandableLayout);
                    if (relativeLayout != null) {
                        id = R.id.headerContent;
                        FrameLayout frameLayout2 = ViewBindings.findChildViewById(view, R.id.headerContent);
                        if (frameLayout2 != null) {
                            // The root is cast only after all lookups succeed. Arguments follow
                            // the constructor order. The two ImageViews share a type, as do the
                            // two FrameLayouts, so swapping either pair would compile but fill the
                            // wrong fields.
                            return new MaterialExpandableViewBinding((LinearLayout) view, frameLayout, imageView, imageView2, relativeLayout, frameLayout2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static MaterialExpandableViewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With a null parent, the root's layout attributes are not resolved and the view stays
        // detached.
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static MaterialExpandableViewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflates against the parent without attaching it, and attaches through addView when
        // requested. That path needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.material_expandable_view, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
