/*
 * Binds item_format_label_new_static_location, whose ConstraintLayout root holds a Guideline, a
 * FrameLayout, two Buttons, a TextView and a LanterenTagView. The inflate overloads produce a
 * detached root, optionally add it to a caller's parent, and hand it to bind. bind resolves the
 * six children by ID and only then calls the private constructor, so a binding either has every
 * field set or is never created. Callers use the public final fields to reach the views, and
 * getRoot gives the view to place in a container.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenTagView;

/**
 * Binding for R.layout.item_format_label_new_static_location. All six children are required,
 * including the FrameLayout container, both navigation Buttons and a LanterenTagView.
 */
public final class ItemFormatLabelNewStaticLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline11;

  @NonNull
  public final FrameLayout labelNewStaticLocationMapViewContainer;

  @NonNull
  public final Button labelNewStaticLocationNext;

  @NonNull
  public final Button labelNewStaticLocationPrevious;

  @NonNull
  public final TextView labelNewStaticLocationTime;

  @NonNull
  public final LanterenTagView lanterenTagView;

  /**
   * Private, so the only path to an instance is bind, after every argument has been found
   * non-null.
   */
  private ItemFormatLabelNewStaticLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline11,
      @NonNull FrameLayout labelNewStaticLocationMapViewContainer,
      @NonNull Button labelNewStaticLocationNext,
      @NonNull Button labelNewStaticLocationPrevious,
      @NonNull TextView labelNewStaticLocationTime,
      @NonNull LanterenTagView lanterenTagView) {
    this.rootView = rootView;
    this.guideline11 = guideline11;
    this.labelNewStaticLocationMapViewContainer = labelNewStaticLocationMapViewContainer;
    this.labelNewStaticLocationNext = labelNewStaticLocationNext;
    this.labelNewStaticLocationPrevious = labelNewStaticLocationPrevious;
    this.labelNewStaticLocationTime = labelNewStaticLocationTime;
    this.lanterenTagView = lanterenTagView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormatLabelNewStaticLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormatLabelNewStaticLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root itself; parent, when present,
    // only supplies layout params until addView below.
    View root = inflater.inflate(R.layout.item_format_label_new_static_location, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormatLabelNewStaticLocationBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Each break skips the return and reaches the throw. Lookups go alphabetically from
    // guideline11 to lanterenTagView, so the first missing name in that order is reported.
    missingId: {
      id = R.id.guideline11;
      Guideline guideline11 = ViewBindings.findChildViewById(rootView, id);
      if (guideline11 == null) {
        break missingId;
      }

      id = R.id.labelNewStaticLocationMapViewContainer;
      // The container is typed only as FrameLayout, so any subclass under this ID passes; the
      // binding does not look up anything inside it.
      FrameLayout labelNewStaticLocationMapViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (labelNewStaticLocationMapViewContainer == null) {
        break missingId;
      }

      id = R.id.labelNewStaticLocationNext;
      // Both Buttons are looked up by their own IDs, so the order of the two buttons in the layout
      // has no effect on which field gets which view.
      Button labelNewStaticLocationNext = ViewBindings.findChildViewById(rootView, id);
      if (labelNewStaticLocationNext == null) {
        break missingId;
      }

      id = R.id.labelNewStaticLocationPrevious;
      Button labelNewStaticLocationPrevious = ViewBindings.findChildViewById(rootView, id);
      if (labelNewStaticLocationPrevious == null) {
        break missingId;
      }

      id = R.id.labelNewStaticLocationTime;
      TextView labelNewStaticLocationTime = ViewBindings.findChildViewById(rootView, id);
      if (labelNewStaticLocationTime == null) {
        break missingId;
      }

      id = R.id.lanterenTagView;
      LanterenTagView lanterenTagView = ViewBindings.findChildViewById(rootView, id);
      if (lanterenTagView == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout; any other root throws
      // ClassCastException even when all six children are found.
      return new ItemFormatLabelNewStaticLocationBinding((ConstraintLayout) rootView, guideline11,
          labelNewStaticLocationMapViewContainer, labelNewStaticLocationNext,
          labelNewStaticLocationPrevious, labelNewStaticLocationTime, lanterenTagView);
    }
    // With guideline11 present but labelNewStaticLocationMapViewContainer missing, the second
    // lookup breaks, id stays at the container's ID, and the message names it; the later lookups
    // are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
