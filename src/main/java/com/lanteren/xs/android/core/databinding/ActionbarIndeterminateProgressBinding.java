/*
 * Inflates the actionbar_indeterminate_progress layout or wraps an existing view, exposing its
 * FrameLayout root and the ProgressBar with ID progress. bind returns a binding only if that
 * ProgressBar is found; otherwise it throws NullPointerException naming the missing ID.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanteren.xs.android.core.R;

public final class ActionbarIndeterminateProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progress;

  private ActionbarIndeterminateProgressBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarIndeterminateProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarIndeterminateProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only lends layout params here. Attaching happens below and needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.actionbar_indeterminate_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarIndeterminateProgressBinding bind(@NonNull View rootView) {
    int id;
    // Only one view is checked, so reaching the throw always means R.id.progress was missing.
    missingId: {
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a FrameLayout.
      return new ActionbarIndeterminateProgressBinding((FrameLayout) rootView, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
