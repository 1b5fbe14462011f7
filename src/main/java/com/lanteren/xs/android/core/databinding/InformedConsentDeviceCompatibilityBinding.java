/*
 * Binds a RelativeLayout root that contains a nested sub-tree with id web_view_layout, which is
 * itself wrapped by WebviewBinding.bind. inflate builds the tree and passes its root to bind. The
 * holder keeps the nested binding and the root, which it exposes again as webViewRelativeLayout. A
 * missing nested view ends in a NullPointerException carrying its resource name.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanteren.xs.android.core.R;

public final class InformedConsentDeviceCompatibilityBinding implements ViewBinding {
    private final RelativeLayout rootView;

    /**
     * Holder for the nested sub-tree, not a View; its views are reached through this nested
     * binding.
     */
    public final WebviewBinding webViewLayout;

    public final RelativeLayout webViewRelativeLayout;

    private InformedConsentDeviceCompatibilityBinding(RelativeLayout rootView,
            WebviewBinding webViewLayout, RelativeLayout webViewRelativeLayout) {
        this.rootView = rootView;
        this.webViewLayout = webViewLayout;
        this.webViewRelativeLayout = webViewRelativeLayout;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static InformedConsentDeviceCompatibilityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static InformedConsentDeviceCompatibilityBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131492980, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static InformedConsentDeviceCompatibilityBinding bind(View rootView) {
        // Breaks out with the id of the first missing child view.
        int id;
        missingId: {
            // Fetched as a plain View because only its presence is checked here; typed access
            // comes from the nested binding.
            View webViewLayout = ViewBindings.findChildViewById(rootView, R.id.web_view_layout);
            if (webViewLayout == null) {
                id = R.id.web_view_layout;
                break missingId;
            }
            // The found view becomes the root passed to WebviewBinding.bind, so that nested bind
            // works on this sub-tree alone.
            WebviewBinding binding_webViewLayout = WebviewBinding.bind(webViewLayout);

            RelativeLayout webViewRelativeLayout = (RelativeLayout) rootView;

            return new InformedConsentDeviceCompatibilityBinding((RelativeLayout) rootView, binding_webViewLayout,
                    webViewRelativeLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
