/*
 * Binds a layout rooted in a LinearLayout that holds one required Button with id button5. inflate
 * creates the tree and passes its root to bind. bind looks the button up below the root and either
 * wraps root and button together or throws a NullPointerException naming the missing id.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanteren.xs.android.core.R;

public final class FragmentPermissionSensorBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button button5;

    private FragmentPermissionSensorBinding(LinearLayout rootView, Button button5) {
        this.rootView = rootView;
        this.button5 = button5;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentPermissionSensorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentPermissionSensorBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is applied afterwards with addView, so bind always gets the inflated
        // root; a true flag with a null parent fails at addView.
        View root = inflater.inflate(2131492970, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentPermissionSensorBinding bind(View rootView) {
        // Breaks out with the id of the first missing child view.
        int id;
        missingId: {
            // Searches the root's children, so an id on the root itself would not match.
            Button button5 = ViewBindings.findChildViewById(rootView, R.id.button5);
            if (button5 == null) {
                id = R.id.button5;
                break missingId;
            }

            return new FragmentPermissionSensorBinding((LinearLayout) rootView, button5);
        }
        // Turns the numeric id into its full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
