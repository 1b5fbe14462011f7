/*
 * Binds the couple layout, whose FrameLayout root holds one FragmentContainerView, so callers can
 * reach that container by field. inflate builds the view tree detached and attaches it only on
 * request. bind checks the single child lookup before constructing.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import com.lanteren.xs.android.core.R;

public final class CoupleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView coupleFragment;

  private CoupleBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView coupleFragment) {
    this.rootView = rootView;
    this.coupleFragment = coupleFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoupleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoupleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is passed only for layout parameters. The separate addView keeps the return value
    // bound to the inflated root and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.couple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoupleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.couple_fragment;
      FragmentContainerView coupleFragment = ViewBindings.findChildViewById(rootView, id);
      // A null here sends control past the return, where the exception names couple_fragment. A
      // root that is not a FrameLayout instead fails at the cast in the constructor call.
      if (coupleFragment == null) {
        break missingId;
      }

      return new CoupleBinding((FrameLayout) rootView, coupleFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
