/*
 * Binds the views of the colorpicker_itemformat layout to typed fields so callers can reach them
 * without repeated lookups. Both inflate overloads inflate the layout detached, optionally add it
 * to the parent, then pass the root to bind. bind looks up each child by ID and builds an instance
 * only when all three are found. The root must be a ConstraintLayout, because bind casts it.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;

public final class ColorpickerItemformatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView colorPickerImage;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final ImageView selectedColor;

  private ColorpickerItemformatBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView colorPickerImage, @NonNull Guideline guideline4,
      @NonNull ImageView selectedColor) {
    this.rootView = rootView;
    this.colorPickerImage = colorPickerImage;
    this.guideline4 = guideline4;
    this.selectedColor = selectedColor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorpickerItemformatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorpickerItemformatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the parent supply layout parameters while the
    // root stays detached. The separate addView means the returned binding wraps the inflated
    // root, not the parent, and it requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.colorpicker_itemformat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorpickerItemformatBinding bind(@NonNull View rootView) {
    // id always holds the ID being looked up, so after a break it names the first missing view.
    // For example, if guideline4 is absent, the message carries R.id.guideline4's resource name
    // and selectedColor is never searched.
    int id;
    missingId: {
      id = R.id.colorPicker_image;
      ImageView colorPickerImage = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerImage == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.selectedColor;
      ImageView selectedColor = ViewBindings.findChildViewById(rootView, id);
      if (selectedColor == null) {
        break missingId;
      }

      return new ColorpickerItemformatBinding((ConstraintLayout) rootView, colorPickerImage,
          guideline4, selectedColor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
