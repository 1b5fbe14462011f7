/*
 * Wraps a layout whose root is a single TextView with no children to resolve, so bind only checks
 * for null and casts. inflate builds the view and passes it to bind; getRoot hands back that same
 * view.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;

public final class StatusTextviewBinding implements ViewBinding {
  private final TextView rootView;

  private StatusTextviewBinding(final TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static StatusTextviewBinding inflate(final LayoutInflater inflater) {
    return StatusTextviewBinding.inflate(inflater, null, false);
  }

  public static StatusTextviewBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // false makes inflate return the TextView itself instead of parent, which the cast in bind
    // needs.
    final View root = inflater.inflate(R.layout.status_textview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return StatusTextviewBinding.bind(root);
  }

  public static StatusTextviewBinding bind(final View rootView) {
    // No child lookup runs here, so this explicit check is what rejects a null root, with message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another view type throws ClassCastException.
    return new StatusTextviewBinding((TextView) rootView);
  }
}
