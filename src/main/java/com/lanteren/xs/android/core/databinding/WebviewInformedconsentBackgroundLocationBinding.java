/*
 * Binds the background-location consent layout: a CheckBox and an included webview layout under a
 * LinearLayout root. bind looks up the checkbox first, then the include, and wraps the include in
 * its own WebviewBinding. Callers therefore reach the web view through
 * webViewLayout.webViewPlaceholder.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class WebviewInformedconsentBackgroundLocationBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final CheckBox grantBackgroundLocation;

    public final WebviewBinding webViewLayout;

    private WebviewInformedconsentBackgroundLocationBinding(LinearLayout rootView,
            CheckBox grantBackgroundLocation, WebviewBinding webViewLayout) {
        this.rootView = rootView;
        this.grantBackgroundLocation = grantBackgroundLocation;
        this.webViewLayout = webViewLayout;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static WebviewInformedconsentBackgroundLocationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WebviewInformedconsentBackgroundLocationBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.webview_informedconsent_background_location, parent,
                false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebviewInformedconsentBackgroundLocationBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.grantBackgroundLocation;
            CheckBox grantBackgroundLocation = ViewBindings.findChildViewById(rootView, id);
            if (grantBackgroundLocation == null) {
                break missingId;
            }

            id = R.id.web_view_layout;
            // The include is looked up as a plain View because its inner structure is checked by
            // WebviewBinding, not here.
            View webViewLayout = ViewBindings.findChildViewById(rootView, id);
            if (webViewLayout == null) {
                break missingId;
            }
            // A failure inside WebviewBinding.bind throws that class's own NullPointerException
            // naming the web view's id, not web_view_layout.
            WebviewBinding binding_webViewLayout = WebviewBinding.bind(webViewLayout);

            // The root is cast to LinearLayout; another root type throws ClassCastException after
            // all lookups have passed.
            return new WebviewInformedconsentBackgroundLocationBinding((LinearLayout) rootView,
                    grantBackgroundLocation, binding_webViewLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
