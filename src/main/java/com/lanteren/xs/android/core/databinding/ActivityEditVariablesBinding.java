/*
 * Inflates activity_edit_variables or wraps an existing view, exposing only its root as a plain
 * View, since no child views are bound.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanteren.xs.android.core.R;

public final class ActivityEditVariablesBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ActivityEditVariablesBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditVariablesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditVariablesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only. Attachment is done by addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_edit_variables, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditVariablesBinding bind(@NonNull View rootView) {
    // With no children to look up, a null rootView is the only failure bind checks, and any view
    // type is accepted as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityEditVariablesBinding(rootView);
  }
}
