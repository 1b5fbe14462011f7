/*
 * Wraps the message layout: a RelativeLayout root holding a LanterenWebView. The root also fills
 * webViewRelativeLayout, so that field and getRoot return one object. bind checks for the web
 * view; inflate creates the tree from the layout resource and passes it to bind.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenWebView;

/**
 * A view binding class for the layout resource "message.xml".
 */
public final class MessageBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final LanterenWebView webViewMessage;
    @NonNull
    public final RelativeLayout webViewRelativeLayout;

    private MessageBinding(@NonNull RelativeLayout relativeLayout, @NonNull LanterenWebView lanterenWebView, @NonNull RelativeLayout relativeLayout2) {
        this.rootView = relativeLayout;
        this.webViewMessage = lanterenWebView;
        this.webViewRelativeLayout = relativeLayout2;
    }

    @NonNull
    public static MessageBinding bind(@NonNull View view) {
        // Only one child is looked up, so the message below uses web_view_message directly without
        // tracking an id.
        LanterenWebView lanterenWebView = ViewBindings.findChildViewById(view, R.id.web_view_message);
        if (lanterenWebView != null) {
            // The cast happens only after the web view is found, so a wrong root type raises
            // ClassCastException here rather than the missing-view exception.
            RelativeLayout relativeLayout = (RelativeLayout) view;
            // The root is passed twice, filling both rootView and webViewRelativeLayout.
            return new MessageBinding(relativeLayout, lanterenWebView, relativeLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.web_view_message)));
    }

    @NonNull
    public static MessageBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root's layout attributes are not resolved and nothing is attached.
        return inflate(layoutInflater, null, false);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static MessageBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The parent supplies layout params only. addView runs when attachToParent is true, which
        // then needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.message, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
