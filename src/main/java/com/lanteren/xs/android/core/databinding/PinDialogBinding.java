/*
 * Wraps the pin dialog layout, exposing its LinearLayout root twice, as getRoot and as
 * pinLayoutRoot, plus the pincode input field. Both inflate overloads end in bind, which has only
 * one child to find. A missing pincode field aborts binding with a NullPointerException that
 * carries the field's resource name.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class PinDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind takes it from the root itself rather than
   * searching for it.
   */
  public final LinearLayout pinLayoutRoot;

  public final EditText pincode;

  private PinDialogBinding(final LinearLayout rootView,
      final LinearLayout pinLayoutRoot, final EditText pincode) {
    this.rootView = rootView;
    this.pinLayoutRoot = pinLayoutRoot;
    this.pincode = pincode;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PinDialogBinding inflate(final LayoutInflater inflater) {
    return PinDialogBinding.inflate(inflater, null, false);
  }

  public static PinDialogBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Passing false keeps inflate returning the layout root instead of parent, so bind receives
    // the right view; attachment happens afterwards.
    final View root = inflater.inflate(R.layout.pin_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return PinDialogBinding.bind(root);
  }

  public static PinDialogBinding bind(final View rootView) {
    // Cast rather than looked up, so a root that is not a LinearLayout throws ClassCastException
    // here, before pincode is searched.
    final LinearLayout pinLayoutRoot = (LinearLayout) rootView;

    final EditText pincode = ViewBindings.findChildViewById(rootView, R.id.pincode);
    if (pincode == null) {
      // getResourceName turns the numeric id into its full resource name for the message.
      final String missingId =
          rootView.getResources().getResourceName(R.id.pincode);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new PinDialogBinding((LinearLayout) rootView, pinLayoutRoot, pincode);
  }
}
