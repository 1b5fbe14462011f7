/*
 * Binds the couple_sensor_spinner layout, a ConstraintLayout holding a Spinner and a descriptive
 * TextView. inflate creates the tree detached and attaches it on request. bind looks up both
 * children before constructing, so a returned instance has both non-null.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;

public final class CoupleSensorSpinnerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Spinner coupleSensorSpinner;

  @NonNull
  public final TextView coupleSensorSpinnerDescr;

  private CoupleSensorSpinnerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Spinner coupleSensorSpinner, @NonNull TextView coupleSensorSpinnerDescr) {
    this.rootView = rootView;
    this.coupleSensorSpinner = coupleSensorSpinner;
    this.coupleSensorSpinnerDescr = coupleSensorSpinnerDescr;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoupleSensorSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoupleSensorSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; when attachToParent is true, addView attaches
    // the root, and parent must be non-null.
    View root = inflater.inflate(R.layout.couple_sensor_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoupleSensorSpinnerBinding bind(@NonNull View rootView) {
    int id;
    // id follows the lookup in progress. If the spinner is found but couple_sensor_spinner_descr
    // is not, the break leaves id at that second ID and the message names it.
    missingId: {
      id = R.id.couple_sensor_spinner;
      Spinner coupleSensorSpinner = ViewBindings.findChildViewById(rootView, id);
      if (coupleSensorSpinner == null) {
        break missingId;
      }

      id = R.id.couple_sensor_spinner_descr;
      TextView coupleSensorSpinnerDescr = ViewBindings.findChildViewById(rootView, id);
      if (coupleSensorSpinnerDescr == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise the cast throws ClassCastException after
      // both lookups succeed.
      return new CoupleSensorSpinnerBinding((ConstraintLayout) rootView, coupleSensorSpinner,
          coupleSensorSpinnerDescr);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
