/*
 * Wraps the lanteren_tag_view layout: a ConstraintLayout root with an add Button, a nested
 * ConstraintLayout, a ChipGroup and an EditText. bind looks up the four children in a fixed order
 * and builds an instance only when every one is found. inflate creates the tree from the layout
 * resource and passes it to bind.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.chip.ChipGroup;
import com.lanteren.xs.android.core.R;

/**
 * A view binding class for the layout resource "lanteren_tag_view.xml".
 */
public final class LanterenTagViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Button addTag;
    @NonNull
    public final ConstraintLayout addTagsLayout;
    @NonNull
    public final ChipGroup chipGroup;
    @NonNull
    public final EditText newTagText;

    private LanterenTagViewBinding(@NonNull ConstraintLayout constraintLayout, @NonNull Button button, @NonNull ConstraintLayout constraintLayout2, @NonNull ChipGroup chipGroup, @NonNull EditText editText) {
        this.rootView = constraintLayout;
        this.addTag = button;
        this.addTagsLayout = constraintLayout2;
        this.chipGroup = chipGroup;
        this.newTagText = editText;
    }

    @NonNull
    public static LanterenTagViewBinding bind(@NonNull View view) {
        // id moves forward before each lookup. For example, with add_tag and add_tags_layout found
        // but chip_group missing, the message names chip_group, and new_tag_text is never
        // searched.
        int id = R.id.add_tag;
        Button button = ViewBindings.findChildViewById(view, R.id.add_tag);
        if (button != null) {
            id = R.id.add_tags_layout;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, R.id.add_tags_layout);
            if (constraintLayout != null) {
                id = R.id.chip_group;
                ChipGroup chipGroup = ViewBindings.findChildViewById(view, R.id.chip_group);
                if (chipGroup != null) {
                    id = R.id.new_tag_text;
                    EditText editText = ViewBindings.findChildViewById(view, R.id.new_tag_text);
                    if (editText != null) {
                        // Two different ConstraintLayouts are involved here: the passed view, cast
                        // to become the root, and the found add_tags_layout child stored in
                        // addTagsLayout. The cast runs only after all four lookups succeed.
                        return new LanterenTagViewBinding((ConstraintLayout) view, button, constraintLayout, chipGroup, editText);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static LanterenTagViewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root's layout attributes are not resolved and the view stays
        // detached.
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static LanterenTagViewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The view is inflated against the parent without attaching it, then added when requested.
        // That path needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.lanteren_tag_view, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
