/*
 * Inflates activity_informed_consent_host or wraps an existing view, exposing a CoordinatorLayout
 * root and the FloatingActionButton with ID informedConsentAcceptButton. Both inflate overloads
 * funnel into bind. bind requires that button to be found under the root and throws
 * NullPointerException naming its ID otherwise.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;

public final class ActivityInformedConsentHostBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton informedConsentAcceptButton;

  private ActivityInformedConsentHostBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton informedConsentAcceptButton) {
    this.rootView = rootView;
    this.informedConsentAcceptButton = informedConsentAcceptButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInformedConsentHostBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInformedConsentHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView keeps the returned view as the
    // layout root itself. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_informed_consent_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInformedConsentHostBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.informedConsentAcceptButton;
      FloatingActionButton informedConsentAcceptButton = ViewBindings.findChildViewById(rootView, id);
      if (informedConsentAcceptButton == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout fails this cast with ClassCastException.
      return new ActivityInformedConsentHostBinding((CoordinatorLayout) rootView, informedConsentAcceptButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
