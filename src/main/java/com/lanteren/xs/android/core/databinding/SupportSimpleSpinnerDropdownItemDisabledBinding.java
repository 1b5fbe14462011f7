/*
 * Wraps a dropdown item layout whose root is itself the text view, exposed both through getRoot
 * and as text1. inflate builds the view and hands it to bind. bind checks for null and stores the
 * one view twice, so no child lookup can fail.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;

public final class SupportSimpleSpinnerDropdownItemDisabledBinding implements ViewBinding {
  private final TextView rootView;

  /**
   * Always the same object as rootView, as bind passes the root for both.
   */
  public final TextView text1;

  private SupportSimpleSpinnerDropdownItemDisabledBinding(final TextView rootView,
      final TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static SupportSimpleSpinnerDropdownItemDisabledBinding inflate(
      final LayoutInflater inflater) {
    return SupportSimpleSpinnerDropdownItemDisabledBinding.inflate(inflater, null, false);
  }

  public static SupportSimpleSpinnerDropdownItemDisabledBinding inflate(
      final LayoutInflater inflater, final ViewGroup parent,
      final boolean attachToParent) {
    // false returns the TextView itself, not parent, so the casts in bind apply to the right view.
    final View root = inflater.inflate(R.layout.support_simple_spinner_dropdown_item_disabled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return SupportSimpleSpinnerDropdownItemDisabledBinding.bind(root);
  }

  public static SupportSimpleSpinnerDropdownItemDisabledBinding bind(final View rootView) {
    // With no child lookup, this check is the only guard against a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both arguments are the one cast object; a root that is not a TextView throws
    // ClassCastException.
    return new SupportSimpleSpinnerDropdownItemDisabledBinding((TextView) rootView, (TextView) rootView);
  }
}
