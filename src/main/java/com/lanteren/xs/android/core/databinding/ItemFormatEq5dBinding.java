/*
 * Binds the item_format_eq5d layout: a ConstraintLayout root with a FrameLayout, four Guidelines,
 * an ImageView and six TextViews. Inflation goes through the two inflate overloads into bind,
 * which looks up all twelve children in a fixed order and throws on the first absent ID, naming
 * it. On success the private constructor stores every view in a final field. If views are later
 * replaced in the hierarchy, these fields keep pointing at the originals.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;

public final class ItemFormatEq5dBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline high;

  @NonNull
  public final Guideline low;

  @NonNull
  public final Guideline middle;

  @NonNull
  public final ImageView scale;

  @NonNull
  public final TextView scoreView;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  /**
   * Only bind calls this, after all twelve lookups succeeded, so no field is ever null.
   */
  private ItemFormatEq5dBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull Guideline guideline3, @NonNull Guideline high,
      @NonNull Guideline low, @NonNull Guideline middle, @NonNull ImageView scale,
      @NonNull TextView scoreView, @NonNull TextView textView10, @NonNull TextView textView11,
      @NonNull TextView textView6, @NonNull TextView textView7, @NonNull TextView textView8) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.guideline3 = guideline3;
    this.high = high;
    this.low = low;
    this.middle = middle;
    this.scale = scale;
    this.scoreView = scoreView;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormatEq5dBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the caller must add
    // getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormatEq5dBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached; with attachToParent true the same root is then
    // added, so getRoot returns the layout's ConstraintLayout in both cases.
    View root = inflater.inflate(R.layout.item_format_eq5d, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormatEq5dBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.frameLayout;
      // Each lookup is generic, so the declared local type acts as the cast; a view of another
      // class under this ID throws ClassCastException on assignment.
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.high;
      Guideline high = ViewBindings.findChildViewById(rootView, id);
      if (high == null) {
        break missingId;
      }

      id = R.id.low;
      Guideline low = ViewBindings.findChildViewById(rootView, id);
      if (low == null) {
        break missingId;
      }

      id = R.id.middle;
      Guideline middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      id = R.id.scale;
      ImageView scale = ViewBindings.findChildViewById(rootView, id);
      if (scale == null) {
        break missingId;
      }

      id = R.id.scoreView;
      TextView scoreView = ViewBindings.findChildViewById(rootView, id);
      if (scoreView == null) {
        break missingId;
      }

      // textView10 and textView11 are checked before textView6 because the names sort as strings;
      // if textView6 and textView11 are both missing, the message names textView11.
      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout; any other root throws
      // ClassCastException even when all twelve children are found.
      return new ItemFormatEq5dBinding((ConstraintLayout) rootView, frameLayout, guideline3, high,
          low, middle, scale, scoreView, textView10, textView11, textView6, textView7, textView8);
    }
    // getResourceName turns the integer id into a readable name; for an ID the resources cannot
    // resolve, it throws Resources.NotFoundException instead of the NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
