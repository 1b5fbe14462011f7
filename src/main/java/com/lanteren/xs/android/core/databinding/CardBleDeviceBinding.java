/*
 * Binds the card_ble_device layout: it finds three text views by id and keeps them with the
 * CardView root. inflate builds the view tree detached, adds it to the parent only when asked,
 * then hands it to bind. bind checks each id in turn and fails on the first one not found.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class CardBleDeviceBinding implements ViewBinding {
    private final CardView rootView;

    public final TextView bleNameText;

    public final TextView macNameText;

    public final TextView rssiNameText;

    private CardBleDeviceBinding(CardView rootView, TextView bleNameText, TextView macNameText,
            TextView rssiNameText) {
        this.rootView = rootView;
        this.bleNameText = bleNameText;
        this.macNameText = macNameText;
        this.rssiNameText = rssiNameText;
    }

    @Override
    public CardView getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the layout's root layout parameters are not resolved against any
     * container.
     */
    public static CardBleDeviceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CardBleDeviceBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating detached and adding afterwards keeps the binding's root as the inflated view
        // rather than the parent. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.card_ble_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardBleDeviceBinding bind(View rootView) {
        int id;
        // The labeled block lets each failed lookup break out while id still holds the missing
        // view's id, which the error message then names.
        missingId: {
            id = R.id.bleNameText;
            TextView bleNameText = ViewBindings.findChildViewById(rootView, id);
            if (bleNameText == null) {
                break missingId;
            }

            id = R.id.macNameText;
            TextView macNameText = ViewBindings.findChildViewById(rootView, id);
            if (macNameText == null) {
                break missingId;
            }

            id = R.id.rssiNameText;
            TextView rssiNameText = ViewBindings.findChildViewById(rootView, id);
            if (rssiNameText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the bound root is not a CardView.
            return new CardBleDeviceBinding((CardView) rootView, bleNameText, macNameText,
                    rssiNameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
