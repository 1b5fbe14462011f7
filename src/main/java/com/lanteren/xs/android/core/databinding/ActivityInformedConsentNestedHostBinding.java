/*
 * Inflates activity_informed_consent_nested_host or wraps an existing view, giving a
 * CoordinatorLayout root and the FloatingActionButton with ID informedConsentAcceptButton. It has
 * the same fields and lookup as ActivityInformedConsentHostBinding but reads a different layout,
 * so the two can't be swapped. bind only returns once the button is found; otherwise it throws
 * NullPointerException carrying the ID's resource name.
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

public final class ActivityInformedConsentNestedHostBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton informedConsentAcceptButton;

  private ActivityInformedConsentNestedHostBinding(@NonNull CoordinatorLayout rootView,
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
  public static ActivityInformedConsentNestedHostBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInformedConsentNestedHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent, if given, supplies layout params. Attaching is left to addView, which needs parent
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_informed_consent_nested_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInformedConsentNestedHostBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.informedConsentAcceptButton;
      FloatingActionButton informedConsentAcceptButton = ViewBindings.findChildViewById(rootView, id);
      if (informedConsentAcceptButton == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a CoordinatorLayout.
      return new ActivityInformedConsentNestedHostBinding((CoordinatorLayout) rootView, informedConsentAcceptButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
