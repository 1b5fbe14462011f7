/*
 * Inflates the actionbar_custom layout, or wraps a view that is already inflated, and holds typed
 * references to its back button, forward button and CircleIndicator under a RelativeLayout root.
 * Both inflate overloads end in bind. bind looks up each child by ID in a fixed order and fails
 * with the resource name of the first one that is absent, so a binding is only returned when all
 * three fields are non-null.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.CircleIndicator;

public final class ActionbarCustomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton forwardButton;

  @NonNull
  public final CircleIndicator indicator;

  /**
   * Private, so every instance passes through the checks in bind.
   */
  private ActionbarCustomBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backButton,
      @NonNull ImageButton forwardButton, @NonNull CircleIndicator indicator) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.forwardButton = forwardButton;
    this.indicator = indicator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarCustomBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is built without parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so parent only supplies layout params and the returned view is
    // the layout root itself.
    View root = inflater.inflate(R.layout.actionbar_custom, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and parent must then be non-null or this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarCustomBinding bind(@NonNull View rootView) {
    int id;
    // break missingId skips the return and falls through to the throw, with id still holding the
    // ID that was not found. For example, if backButton is found but forwardButton is not, the
    // message names R.id.forwardButton.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.forwardButton;
      ImageButton forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.indicator;
      CircleIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RelativeLayout.
      return new ActionbarCustomBinding((RelativeLayout) rootView, backButton, forwardButton,
          indicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
