/*
 * Wraps the lanteren_webview layout: a SwipeRefreshLayout root holding a WebView and a
 * ProgressBar. The root also serves as lanterenSwipeToRefreshLayout, so getRoot and that field
 * return one object. bind checks for the WebView and then the ProgressBar; inflate builds the tree
 * from the layout resource and delegates to bind.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanteren.xs.android.core.R;

/**
 * A view binding class for the layout resource "lanteren_webview.xml".
 */
public final class LanterenWebviewBinding implements ViewBinding {
    @NonNull
    private final SwipeRefreshLayout rootView;
    @NonNull
    public final SwipeRefreshLayout lanterenSwipeToRefreshLayout;
    @NonNull
    public final WebView lanterenWebViewPlaceholder;
    @NonNull
    public final ProgressBar lanterenWebViewProgressBar;

    private LanterenWebviewBinding(@NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull SwipeRefreshLayout swipeRefreshLayout2, @NonNull WebView webView, @NonNull ProgressBar progressBar) {
        this.rootView = swipeRefreshLayout;
        this.lanterenSwipeToRefreshLayout = swipeRefreshLayout2;
        this.lanterenWebViewPlaceholder = webView;
        this.lanterenWebViewProgressBar = progressBar;
    }

    @NonNull
    public static LanterenWebviewBinding bind(@NonNull View view) {
        // The cast runs before any lookup, so a root that is not a SwipeRefreshLayout fails with
        // ClassCastException before the children are searched.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view;
        // id tracks the current search. A missing WebView stops the search before the ProgressBar
        // is looked up, and the message names lanteren_web_view_placeholder.
        int id = R.id.lanteren_web_view_placeholder;
        WebView webView = ViewBindings.findChildViewById(view, R.id.lanteren_web_view_placeholder);
        if (webView != null) {
            id = R.id.lanteren_web_view_progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(view, R.id.lanteren_web_view_progress_bar);
            if (progressBar != null) {
                // The root fills both the rootView and lanterenSwipeToRefreshLayout parameters.
                return new LanterenWebviewBinding(swipeRefreshLayout, swipeRefreshLayout, webView, progressBar);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static LanterenWebviewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public SwipeRefreshLayout getRoot() {
        // Returns the same instance that is stored in lanterenSwipeToRefreshLayout.
        return this.rootView;
    }

    @NonNull
    public static LanterenWebviewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The parent supplies layout params only. addView runs when attachToParent is true, which
        // then needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.lanteren_webview, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
