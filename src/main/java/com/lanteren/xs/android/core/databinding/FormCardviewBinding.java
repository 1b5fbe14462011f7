/*
 * Inflates or binds the form card layout: a CardView root holding title and description text, a
 * divider, a text layout and a LinearLayout used as the continue control. bind looks up five
 * children by id in a fixed order and stops at the first one missing, throwing with that id's
 * resource name. It builds the binding only when all five are present, so every field is non-null.
 * The inflate overloads differ only in whether the new root is added to a parent before bind runs.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class FormCardviewBinding implements ViewBinding {
    private final CardView rootView;

    public final TextView cardviewDescription;

    public final TextView cardviewTitle;

    public final LinearLayout continueButton;

    /**
     * Not a child: bind fills it by casting the root, so cv and getRoot() return the same
     * CardView.
     */
    public final CardView cv;

    public final View divider;

    public final RelativeLayout textLayout;

    private FormCardviewBinding(CardView rootView, TextView cardviewDescription,
            TextView cardviewTitle, LinearLayout continueButton, CardView cv, View divider,
            RelativeLayout textLayout) {
        this.rootView = rootView;
        this.cardviewDescription = cardviewDescription;
        this.cardviewTitle = cardviewTitle;
        this.continueButton = continueButton;
        this.cv = cv;
        this.divider = divider;
        this.textLayout = textLayout;
    }

    @Override
    public CardView getRoot() {
        return rootView;
    }

    public static FormCardviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FormCardviewBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Attach is always false here. parent, when given, only supplies layout params, and the
        // manual add below needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.form_cardview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FormCardviewBinding bind(View rootView) {
        // Each lookup records its id so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.cardview_description;
            TextView cardviewDescription = ViewBindings.findChildViewById(rootView, id);
            if (cardviewDescription == null) {
                break missingId;
            }

            id = R.id.cardview_title;
            TextView cardviewTitle = ViewBindings.findChildViewById(rootView, id);
            if (cardviewTitle == null) {
                break missingId;
            }

            id = R.id.continue_button;
            LinearLayout continueButton = ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            // The cast sits between the lookups. A root that is not a CardView throws
            // ClassCastException only after the first three children were found, so a missing
            // title is still reported first.
            CardView cv = (CardView) rootView;

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.text_layout;
            RelativeLayout textLayout = ViewBindings.findChildViewById(rootView, id);
            if (textLayout == null) {
                break missingId;
            }

            return new FormCardviewBinding((CardView) rootView, cardviewDescription, cardviewTitle,
                    continueButton, cv, divider, textLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
