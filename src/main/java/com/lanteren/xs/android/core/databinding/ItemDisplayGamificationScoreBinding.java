/*
 * Binds the gamification score item: a ConstraintLayout root holding an animated progress bar, a
 * counting text view, three TextViews, a nested ConstraintLayout and two Guidelines. Either
 * inflate overload builds the layout, optionally adds it to a parent, and passes the new root to
 * bind. bind resolves every child by ID in a fixed order and throws on the first one missing. On
 * success the binding keeps the root and its eight children as final fields, so callers reach them
 * directly rather than through repeated lookups.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.daasuu.cat.CountAnimationTextView;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenAnimatedProgressBar;

public final class ItemDisplayGamificationScoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LanterenAnimatedProgressBar animatedProgressBar;

  @NonNull
  public final CountAnimationTextView countAnimationTextView;

  @NonNull
  public final TextView currentLevelView;

  @NonNull
  public final ConstraintLayout gatheredScoreStreakLayout;

  @NonNull
  public final TextView gatheredScoreView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final TextView streakView;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ItemDisplayGamificationScoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull LanterenAnimatedProgressBar animatedProgressBar,
      @NonNull CountAnimationTextView countAnimationTextView,
      @NonNull TextView currentLevelView,
      @NonNull ConstraintLayout gatheredScoreStreakLayout,
      @NonNull TextView gatheredScoreView, @NonNull Guideline guideline,
      @NonNull Guideline guideline2, @NonNull TextView streakView) {
    this.rootView = rootView;
    this.animatedProgressBar = animatedProgressBar;
    this.countAnimationTextView = countAnimationTextView;
    this.currentLevelView = currentLevelView;
    this.gatheredScoreStreakLayout = gatheredScoreStreakLayout;
    this.gatheredScoreView = gatheredScoreView;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.streakView = streakView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDisplayGamificationScoreBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container from which to build layout params for the
    // root, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDisplayGamificationScoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so the returned view is the layout's
    // own top view rather than parent; parent still supplies the root's layout params, and the
    // view is added by hand below.
    View root = inflater.inflate(R.layout.item_display_gamification_score, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; with null, this call is made on null and
      // throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDisplayGamificationScoreBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.animatedProgressBar;
      // The lookup is generic, so the declared local type fixes the cast; a view of another class
      // under this ID fails with ClassCastException on assignment.
      LanterenAnimatedProgressBar animatedProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (animatedProgressBar == null) {
        break missingId;
      }

      id = R.id.countAnimationTextView;
      CountAnimationTextView countAnimationTextView = ViewBindings.findChildViewById(rootView, id);
      if (countAnimationTextView == null) {
        break missingId;
      }

      id = R.id.currentLevelView;
      TextView currentLevelView = ViewBindings.findChildViewById(rootView, id);
      if (currentLevelView == null) {
        break missingId;
      }

      id = R.id.gatheredScoreStreakLayout;
      ConstraintLayout gatheredScoreStreakLayout = ViewBindings.findChildViewById(rootView, id);
      if (gatheredScoreStreakLayout == null) {
        break missingId;
      }

      id = R.id.gatheredScoreView;
      TextView gatheredScoreView = ViewBindings.findChildViewById(rootView, id);
      if (gatheredScoreView == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.streakView;
      TextView streakView = ViewBindings.findChildViewById(rootView, id);
      if (streakView == null) {
        break missingId;
      }

      // The cast assumes the bound root is a ConstraintLayout; any other root whose children
      // happen to match throws ClassCastException here.
      return new ItemDisplayGamificationScoreBinding((ConstraintLayout) rootView, animatedProgressBar,
          countAnimationTextView, currentLevelView, gatheredScoreStreakLayout, gatheredScoreView,
          guideline, guideline2, streakView);
    }
    // id is left at the failing lookup's ID: if streakView alone is absent, the seven earlier
    // lookups succeed and the message carries streakView's name in the package:type/entry form
    // that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
