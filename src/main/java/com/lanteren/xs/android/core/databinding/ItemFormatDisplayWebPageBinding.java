/*
 * Wraps the web page display item, a ConstraintLayout holding a reload button and a
 * LanterenWebView. The inflate overloads create the layout without attaching it, add it to a
 * parent only on request, and pass the root to bind. bind resolves both children by ID before
 * building the binding, and callers then reach the button and the web view through its public
 * fields.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenWebView;

/**
 * Binding for R.layout.item_format_display_web_page. The reload button and the LanterenWebView are
 * both required.
 */
public final class ItemFormatDisplayWebPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton displayWebPageReloadButton;

  @NonNull
  public final LanterenWebView displayWebPageWebview;

  private ItemFormatDisplayWebPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton displayWebPageReloadButton,
      @NonNull LanterenWebView displayWebPageWebview) {
    this.rootView = rootView;
    this.displayWebPageReloadButton = displayWebPageReloadButton;
    this.displayWebPageWebview = displayWebPageWebview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormatDisplayWebPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormatDisplayWebPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; parent, if given, only
    // supplies layout params until addView below.
    View root = inflater.inflate(R.layout.item_format_display_web_page, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormatDisplayWebPageBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.displayWebPageReloadButton;
      ImageButton displayWebPageReloadButton = ViewBindings.findChildViewById(rootView, id);
      if (displayWebPageReloadButton == null) {
        break missingId;
      }

      id = R.id.displayWebPageWebview;
      LanterenWebView displayWebPageWebview = ViewBindings.findChildViewById(rootView, id);
      if (displayWebPageWebview == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout; any other root type throws
      // ClassCastException even when both children are found.
      return new ItemFormatDisplayWebPageBinding((ConstraintLayout) rootView,
          displayWebPageReloadButton, displayWebPageWebview);
    }
    // If the reload button is present but the web view is not, the second lookup breaks out with
    // id set to R.id.displayWebPageWebview, so that name is what the exception reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
