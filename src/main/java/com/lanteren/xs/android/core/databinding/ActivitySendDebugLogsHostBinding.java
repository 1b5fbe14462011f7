/*
 * Inflates activity_send_debug_logs_host or wraps an existing view, exposing a CoordinatorLayout
 * root, a FloatingActionButton and a FragmentContainerView. bind looks up the button first and the
 * container second. It returns a binding only when both exist and otherwise throws
 * NullPointerException with the resource name of the first missing one.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;

public final class ActivitySendDebugLogsHostBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton debugLogAcceptButton;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private ActivitySendDebugLogsHostBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton debugLogAcceptButton,
      @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.debugLogAcceptButton = debugLogAcceptButton;
    this.navHostFragment = navHostFragment;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySendDebugLogsHostBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is never attached here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySendDebugLogsHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached. addView below attaches only when attachToParent is true and then requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_send_debug_logs_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySendDebugLogsHostBinding bind(@NonNull View rootView) {
    int id;
    // Order matters for the message. With both views absent, id is still R.id.debugLogAcceptButton
    // at the break, so only that ID is reported.
    missingId: {
      id = R.id.debugLogAcceptButton;
      FloatingActionButton debugLogAcceptButton = ViewBindings.findChildViewById(rootView, id);
      if (debugLogAcceptButton == null) {
        break missingId;
      }

      id = R.id.navHostFragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a CoordinatorLayout, which happens only after
      // both children were found.
      return new ActivitySendDebugLogsHostBinding((CoordinatorLayout) rootView,
          debugLogAcceptButton, navHostFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
