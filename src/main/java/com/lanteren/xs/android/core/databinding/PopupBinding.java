/*
 * Wraps the popup layout: a LinearLayout root holding one text view. inflate creates the tree with
 * attachment deferred and hands the root to bind. bind either returns a binding with both
 * references or throws a NullPointerException naming the missing id.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;

public final class PopupBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView text;

  private PopupBinding(final LinearLayout rootView, final TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PopupBinding inflate(final LayoutInflater inflater) {
    return PopupBinding.inflate(inflater, null, false);
  }

  public static PopupBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Passing false returns the layout root rather than parent; parent only lends layout
    // parameters here.
    final View root = inflater.inflate(R.layout.popup, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return PopupBinding.bind(root);
  }

  public static PopupBinding bind(final View rootView) {
    final TextView text = ViewBindings.findChildViewById(rootView, R.id.text);
    if (text == null) {
      // The numeric id is turned into its resource name so the failure message is readable.
      final String missingId =
          rootView.getResources().getResourceName(R.id.text);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new PopupBinding((LinearLayout) rootView, text);
  }
}
