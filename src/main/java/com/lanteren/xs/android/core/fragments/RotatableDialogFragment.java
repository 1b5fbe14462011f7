package com.lanteren.xs.android.core.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment that outlives a rotation of its activity: the instance (and so what its setters
 * stored) is retained, and the dialog is not dismissed when its view is torn down for the rotation.
 */
public abstract class RotatableDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
