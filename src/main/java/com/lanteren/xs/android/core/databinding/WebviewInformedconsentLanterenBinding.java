/*
 * Binds the webview_informedconsent_lanteren layout: a CheckBox crashSwitch and an included
 * webview layout under a LinearLayout root. bind checks crashSwitch before the include, then
 * delegates the include to WebviewBinding.bind. The web view therefore ends up at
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

public final class WebviewInformedconsentLanterenBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * This field is typed as a CheckBox. A view with this id of another class makes bind fail with
     * ClassCastException rather than the missing-view error.
     */
    public final CheckBox crashSwitch;

    public final WebviewBinding webViewLayout;

    private WebviewInformedconsentLanterenBinding(LinearLayout rootView, CheckBox crashSwitch,
            WebviewBinding webViewLayout) {
        this.rootView = rootView;
        this.crashSwitch = crashSwitch;
        this.webViewLayout = webViewLayout;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static WebviewInformedconsentLanterenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WebviewInformedconsentLanterenBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Attaching is left to the explicit addView, so the view passed to bind is the layout root
        // even when a parent is given.
        View root = inflater.inflate(R.layout.webview_informedconsent_lanteren, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebviewInformedconsentLanterenBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.crashSwitch;
            CheckBox crashSwitch = ViewBindings.findChildViewById(rootView, id);
            if (crashSwitch == null) {
                break missingId;
            }

            id = R.id.web_view_layout;
            View webViewLayout = ViewBindings.findChildViewById(rootView, id);
            if (webViewLayout == null) {
                break missingId;
            }
            WebviewBinding binding_webViewLayout = WebviewBinding.bind(webViewLayout);

            return new WebviewInformedconsentLanterenBinding((LinearLayout) rootView, crashSwitch,
                    binding_webViewLayout);
        }
        // Reached only through a break, with id set to the view that was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
