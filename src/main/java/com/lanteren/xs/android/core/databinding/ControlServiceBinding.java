/*
 * Wraps the root of the control_service layout, a LinearLayout with no bound children, so callers
 * can inflate it and reach the root through the ViewBinding interface.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

public final class ControlServiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ControlServiceBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.control_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlServiceBinding bind(@NonNull View rootView) {
    // The explicit check exists because there are no child lookups that would fail first. A root
    // that is not a LinearLayout fails instead with ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ControlServiceBinding((LinearLayout) rootView);
  }
}
