/*
 * Each lookup fails with an exception naming the field if its view id is absent, so the layout
 * must contain all three ids; unbind may be called only once per binding.
 */
package com.lanteren.xs.android.core.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;

/**
 * Binds the swipe-refresh layout, web view and progress bar of a LanterenWebView, and clears them
 * again on unbind.
 */
public class LanterenWebView_ViewBinding implements Unbinder {
  private LanterenWebView target;

  /**
   * Uses the view itself as the search root, for when the three children sit in its own hierarchy.
   */
  public LanterenWebView_ViewBinding(LanterenWebView target) {
    this(target, target);
  }

  public LanterenWebView_ViewBinding(LanterenWebView target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.lanterenSwipeToRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.lanterenWebViewPlaceholder, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.lanterenWebViewProgressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LanterenWebView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind throw rather than null the fields twice.
    this.target = null;

    target.swipeRefreshLayout = null;
    target.webView = null;
    target.progressBar = null;
  }
}
