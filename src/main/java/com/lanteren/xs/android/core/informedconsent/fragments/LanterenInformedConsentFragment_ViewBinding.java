/*
 * Binds the consent web view and crash-report checkbox of LanterenInformedConsentFragment by view
 * id and clears both fields on unbind, so a bound instance serves one view lifecycle.
 */
package com.lanteren.xs.android.core.informedconsent.fragments;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenWebView;

public class LanterenInformedConsentFragment_ViewBinding implements Unbinder {
    private LanterenInformedConsentFragment target;

    public LanterenInformedConsentFragment_ViewBinding(LanterenInformedConsentFragment target, View source) {
        this.target = target;

        target.informedConsentWebView = Utils.findRequiredViewAsType(source, R.id.webViewPlaceholder, "field 'informedConsentWebView'", LanterenWebView.class);
        target.crashCheckbox = Utils.findRequiredViewAsType(source, R.id.crashSwitch, "field 'crashCheckbox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        LanterenInformedConsentFragment target = this.target;
        // A second unbind on the same binding throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.informedConsentWebView = null;
        target.crashCheckbox = null;
    }
}
