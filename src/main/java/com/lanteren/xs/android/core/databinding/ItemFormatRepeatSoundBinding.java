/*
 * Wraps the item_format_repeat_sound layout: a ConstraintLayout root holding two Guideline
 * children and a VuMeterView. bind looks up the three children in a fixed order and builds an
 * instance only when all of them are present. inflate creates the tree from the layout resource
 * and passes it to bind, so instances from either path carry non-null fields.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

/**
 * A view binding class for the layout resource "item_format_repeat_sound.xml".
 */
public final class ItemFormatRepeatSoundBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Guideline guideline33Percent;
    @NonNull
    public final Guideline guideline66Percent;
    @NonNull
    public final VuMeterView repeatSoundVisualizer;

    private ItemFormatRepeatSoundBinding(@NonNull ConstraintLayout constraintLayout, @NonNull Guideline guideline, @NonNull Guideline guideline2, @NonNull VuMeterView vuMeterView) {
        this.rootView = constraintLayout;
        this.guideline33Percent = guideline;
        this.guideline66Percent = guideline2;
        this.repeatSoundVisualizer = vuMeterView;
    }

    @NonNull
    public static ItemFormatRepeatSoundBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so after a failed search it names the view that was
        // missing. For example, if guideline_33_percent is found but guideline_66_percent is not,
        // the message names guideline_66_percent, and the visualizer is never searched.
        int id = R.id.guideline_33_percent;
        Guideline guideline = ViewBindings.findChildViewById(view, R.id.guideline_33_percent);
        if (guideline != null) {
            id = R.id.guideline_66_percent;
            Guideline guideline2 = ViewBindings.findChildViewById(view, R.id.guideline_66_percent);
            if (guideline2 != null) {
                id = R.id.repeat_sound_visualizer;
                VuMeterView vuMeterView = ViewBindings.findChildViewById(view, R.id.repeat_sound_visualizer);
                if (vuMeterView != null) {
                    // Arguments follow the constructor's order: the 33 percent guideline, then the
                    // 66 percent guideline, then the visualizer. Both guidelines share one type,
                    // so swapping them would still compile but would fill the wrong fields.
                    return new ItemFormatRepeatSoundBinding((ConstraintLayout) view, guideline, guideline2, vuMeterView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemFormatRepeatSoundBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Passes a null parent with no attach. LayoutInflater then has no container to resolve the
        // root's layout attributes against, and the view is left detached.
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemFormatRepeatSoundBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflates against the given parent without attaching it, then adds the view only when
        // asked. A true attachToParent with a null viewGroup fails at addView.
        View inflate = layoutInflater.inflate(R.layout.item_format_repeat_sound, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
