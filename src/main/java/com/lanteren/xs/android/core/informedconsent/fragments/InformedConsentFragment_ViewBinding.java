/*
 * Sets InformedConsentFragment's web view and layout fields from the inflated view, failing if
 * either id is missing. unbind nulls both fields and may run only once.
 */
package com.lanteren.xs.android.core.informedconsent.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenWebView;

public class InformedConsentFragment_ViewBinding implements Unbinder {
  private InformedConsentFragment target;

  public InformedConsentFragment_ViewBinding(InformedConsentFragment target, View source) {
    this.target = target;

    target.informedConsentWebView = Utils.findRequiredViewAsType(source, R.id.webViewPlaceholder, "field 'informedConsentWebView'", LanterenWebView.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.webViewRelativeLayout, "field 'relativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    InformedConsentFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.informedConsentWebView = null;
    target.relativeLayout = null;
  }
}
