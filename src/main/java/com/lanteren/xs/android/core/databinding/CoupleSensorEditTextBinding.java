/*
 * Binds the couple_sensor_edit_text layout, a Material TextInputLayout root wrapping one
 * TextInputEditText, so callers get both as typed fields. inflate creates the tree detached and
 * attaches it only on request. bind requires the edit text child and casts the root.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanteren.xs.android.core.R;

public final class CoupleSensorEditTextBinding implements ViewBinding {
  @NonNull
  private final TextInputLayout rootView;

  @NonNull
  public final TextInputEditText coupleSensorEditText;

  private CoupleSensorEditTextBinding(@NonNull TextInputLayout rootView,
      @NonNull TextInputEditText coupleSensorEditText) {
    this.rootView = rootView;
    this.coupleSensorEditText = coupleSensorEditText;
  }

  @Override
  @NonNull
  public TextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoupleSensorEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoupleSensorEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent supplying layout parameters; if attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.couple_sensor_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoupleSensorEditTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.couple_sensor_edit_text;
      TextInputEditText coupleSensorEditText = ViewBindings.findChildViewById(rootView, id);
      if (coupleSensorEditText == null) {
        break missingId;
      }

      // The cast requires the root to be a TextInputLayout. A different root type ends in
      // ClassCastException rather than the missing-view exception.
      return new CoupleSensorEditTextBinding((TextInputLayout) rootView, coupleSensorEditText);
    }
    // Reached only when the edit text was not found. id still holds R.id.couple_sensor_edit_text,
    // so the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
