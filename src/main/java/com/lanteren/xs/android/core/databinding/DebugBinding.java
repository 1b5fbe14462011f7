/*
 * Binds the debug layout, a LinearLayout root with four Buttons, with linearLayout1 being the root
 * itself. inflate builds and optionally attaches the tree. bind checks the buttons in order and
 * throws with the first missing ID, so a returned instance has all fields non-null.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

public final class DebugBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final Button button4;

  /**
   * Same object as rootView and getRoot(), not a child view.
   */
  @NonNull
  public final LinearLayout linearLayout1;

  private DebugBinding(@NonNull LinearLayout rootView, @NonNull Button button1,
      @NonNull Button button2, @NonNull Button button3, @NonNull Button button4,
      @NonNull LinearLayout linearLayout1) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.linearLayout1 = linearLayout1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Detached inflation with parent supplying layout parameters; addView, used only when
    // attachToParent is true, requires a non-null parent.
    View root = inflater.inflate(R.layout.debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugBinding bind(@NonNull View rootView) {
    // id holds the ID currently being searched. If button3 is missing, button1 and button2 pass,
    // id is R.id.button3 at the break, button4 is never looked up, and the message names button3.
    int id;
    missingId: {
      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      Button button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      // A cast of the root with no lookup, so it adds no missing-view case; a root of another type
      // fails here with ClassCastException.
      LinearLayout linearLayout1 = (LinearLayout) rootView;

      return new DebugBinding((LinearLayout) rootView, button1, button2, button3, button4,
          linearLayout1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
