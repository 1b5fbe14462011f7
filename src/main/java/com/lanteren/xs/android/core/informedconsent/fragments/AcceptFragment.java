/*
 * Base page for PermissionActivity that shares the activity's accept button rather than owning
 * one. onCreateView looks the button up in the host activity, and onStart asks the activity to
 * refresh it. Subclasses call enableAcceptButton to tint and enable the button. onAccept returns
 * true unless overridden.
 */
package com.lanteren.xs.android.core.informedconsent.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.informedconsent.PermissionActivity;

public abstract class AcceptFragment extends Fragment implements AcceptInterface {

    private FloatingActionButton acceptButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button is in the activity layout, so it is looked up there; subclasses call this
        // first and return their own inflated view.
        acceptButton = (FloatingActionButton) getActivity().findViewById(R.id.accept_button);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((PermissionActivity) getActivity()).updateAcceptButton();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Returns false and changes nothing while the button was not found, e.g. before onCreateView
     * ran. enable=true gives a primary_color tint and an enabled button; false gives the grey tint
     * and a disabled one.
     */
    public boolean enableAcceptButton(boolean enable) {
        if (acceptButton != null) {
            ColorStateList colorStateList = ColorStateList.valueOf(enable ? getResources().getColor(R.color.primary_color) : getResources().getColor(R.color.deactivated_button_grey_opacity));
            acceptButton.setBackgroundTintList(colorStateList);
            acceptButton.setEnabled(enable);
            return true;
        }
        return false;
    }

    @Override
    public boolean onAccept() {
        return true;
    }
}
