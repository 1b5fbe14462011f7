/*
 * Binds SignatureFragment's clear button and signature area by id, failing when a view is missing
 * or of the wrong type, and nulls both fields on unbind.
 */
package com.lanteren.xs.android.core.informedconsent.fragments;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.informedconsent.views.SignatureView;

public class SignatureFragment_ViewBinding implements Unbinder {

    private SignatureFragment target;

    public SignatureFragment_ViewBinding(SignatureFragment target, View source) {
        this.target = target;

        target.clearButton = Utils.findRequiredViewAsType(source, R.id.clearButton, "field 'clearButton'", ImageButton.class);
        target.signatureView = Utils.findRequiredViewAsType(source, R.id.signatureArea, "field 'signatureView'", SignatureView.class);


    }

    @Override
    public void unbind() {
        SignatureFragment target = this.target;
        // A second unbind on the same binding throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.clearButton = null;
        target.signatureView = null;
    }
}
