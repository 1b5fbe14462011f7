/*
 * Wraps the overlay layout so callers reach its description and name text views as typed fields
 * instead of looking them up by id each time. Either inflate overload builds the view tree and
 * passes its root to bind. bind resolves both children once and stores them with the
 * RelativeLayout root. A binding is produced only when both views exist; otherwise bind throws
 * with the missing id's resource name.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;

public final class OverlayBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final TextView lockedAppDesc;

  public final TextView lockedAppName;

  private OverlayBinding(final RelativeLayout rootView,
      final TextView lockedAppDesc, final TextView lockedAppName) {
    this.rootView = rootView;
    this.lockedAppDesc = lockedAppDesc;
    this.lockedAppName = lockedAppName;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static OverlayBinding inflate(final LayoutInflater inflater) {
    return OverlayBinding.inflate(inflater, null, false);
  }

  public static OverlayBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than parent, while parent
    // still supplies layout parameters; attaching by hand below means bind always gets the layout
    // root.
    final View root = inflater.inflate(R.layout.overlay, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return OverlayBinding.bind(root);
  }

  public static OverlayBinding bind(final View rootView) {
    // On a missing view, break out with its id and report it below.
    int id;
    missingId: {
      id = R.id.locked_app_desc;
      final TextView lockedAppDesc = ViewBindings.findChildViewById(rootView, id);
      if (lockedAppDesc == null) {
        break missingId;
      }

      id = R.id.locked_app_name;
      final TextView lockedAppName = ViewBindings.findChildViewById(rootView, id);
      if (lockedAppName == null) {
        break missingId;
      }

      return new OverlayBinding((RelativeLayout) rootView, lockedAppDesc, lockedAppName);
    }
    // id still holds the last id tried, so with the description found and the name absent, the
    // message names R.id.locked_app_name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
