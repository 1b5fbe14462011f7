/*
 * Binds the webview layout, whose RelativeLayout root holds a LanterenWebView with id
 * webViewPlaceholder. The consent bindings call bind on their included web_view_layout view, so
 * this class also checks the structure of those includes.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenWebView;

public final class WebviewBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final LanterenWebView webViewPlaceholder;

    public final RelativeLayout webViewRelativeLayout;

    private WebviewBinding(RelativeLayout rootView, LanterenWebView webViewPlaceholder,
            RelativeLayout webViewRelativeLayout) {
        this.rootView = rootView;
        this.webViewPlaceholder = webViewPlaceholder;
        this.webViewRelativeLayout = webViewRelativeLayout;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static WebviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WebviewBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated detached and attached only through the explicit addView, so bind
        // always receives the layout's own root.
        View root = inflater.inflate(R.layout.webview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebviewBinding bind(View rootView) {
        int id;
        missingId: {
            // Only one child is required. A missing placeholder ends in the NullPointerException
            // below, which names its resource.
            id = R.id.webViewPlaceholder;
            LanterenWebView webViewPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (webViewPlaceholder == null) {
                break missingId;
            }

            // The root is exposed a second time under this name, so webViewRelativeLayout and
            // getRoot() return the same view.
            RelativeLayout webViewRelativeLayout = (RelativeLayout) rootView;

            return new WebviewBinding((RelativeLayout) rootView, webViewPlaceholder,
                    webViewRelativeLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
