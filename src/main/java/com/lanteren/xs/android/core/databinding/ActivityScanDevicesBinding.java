/*
 * Inflates activity_scan_devices or wraps an existing view, binding no children and exposing the
 * root only as a plain View.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanteren.xs.android.core.R;

public final class ActivityScanDevicesBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ActivityScanDevicesBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets the inflater take layout params from parent while addView below does
    // the attaching. That call needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_scan_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanDevicesBinding bind(@NonNull View rootView) {
    // The null check is all bind validates. There is no cast, so any View type works as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityScanDevicesBinding(rootView);
  }
}
