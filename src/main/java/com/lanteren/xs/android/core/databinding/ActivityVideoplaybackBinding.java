/*
 * Inflates activity_videoplayback or wraps an existing view whose root is itself a
 * FragmentContainerView, so no child lookup is done.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;

import com.lanteren.xs.android.core.R;

public final class ActivityVideoplaybackBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView videoFragment;

  private ActivityVideoplaybackBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView videoFragment) {
    this.rootView = rootView;
    this.videoFragment = videoFragment;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoplaybackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoplaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent lending layout params. addView below needs parent non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_videoplayback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoplaybackBinding bind(@NonNull View rootView) {
    // Null is the only case reported with a NullPointerException. A non-null root of another type
    // fails the cast with ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // videoFragment and the root are the same view, so the binding's two references always point
    // to one object.
    FragmentContainerView videoFragment = (FragmentContainerView) rootView;

    return new ActivityVideoplaybackBinding((FragmentContainerView) rootView, videoFragment);
  }
}
