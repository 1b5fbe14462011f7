/*
 * Inflates or binds the debug-log informed-consent screen, a ConstraintLayout with a WebView and a
 * guideline. bind requires both children, checking the WebView first, and throws with the resource
 * name of the first id it cannot find. Otherwise it casts the root and builds the binding.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class FragmentDebugLogInformedConsentBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * Non-null once constructed, since bind returns only after finding it.
     */
    public final WebView debugLogsConsentWebview;

    public final Guideline guideline4;

    private FragmentDebugLogInformedConsentBinding(ConstraintLayout rootView,
            WebView debugLogsConsentWebview, Guideline guideline4) {
        this.rootView = rootView;
        this.debugLogsConsentWebview = debugLogsConsentWebview;
        this.guideline4 = guideline4;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentDebugLogInformedConsentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentDebugLogInformedConsentBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The inflater gets parent only for layout params. Attachment happens separately below and
        // needs parent non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_debug_log_informed_consent, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentDebugLogInformedConsentBinding bind(View rootView) {
        // Each lookup records its id so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.debug_logs_consent_webview;
            WebView debugLogsConsentWebview = ViewBindings.findChildViewById(rootView, id);
            if (debugLogsConsentWebview == null) {
                break missingId;
            }

            // Reached only after the WebView was found, so a layout missing both children reports
            // debug_logs_consent_webview.
            id = R.id.guideline4;
            Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
            if (guideline4 == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here, after both
            // lookups have passed.
            return new FragmentDebugLogInformedConsentBinding((ConstraintLayout) rootView,
                    debugLogsConsentWebview, guideline4);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
