/*
 * Wraps the sensor content layout: a sensor name text, a battery level text and a guideline, under
 * a ConstraintLayout root. inflate builds the tree and bind resolves the three children in the
 * order guideline, battery level, sensor name. The guideline is required here just like the text
 * views, so its absence stops binding. Callers then read or set the two texts through the fields.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;

public final class SensorContentBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * A Guideline draws nothing, yet bind still treats it as required, so removing it from the
   * layout breaks binding.
   */
  public final Guideline guideline5;

  public final TextView lanterenBatteryLevel;

  public final TextView lanterenSensorName;

  private SensorContentBinding(final ConstraintLayout rootView,
      final Guideline guideline5, final TextView lanterenBatteryLevel,
      final TextView lanterenSensorName) {
    this.rootView = rootView;
    this.guideline5 = guideline5;
    this.lanterenBatteryLevel = lanterenBatteryLevel;
    this.lanterenSensorName = lanterenSensorName;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SensorContentBinding inflate(final LayoutInflater inflater) {
    return SensorContentBinding.inflate(inflater, null, false);
  }

  public static SensorContentBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Passing false returns the layout root, not parent; parent only supplies layout parameters.
    final View root = inflater.inflate(R.layout.sensor_content, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return SensorContentBinding.bind(root);
  }

  public static SensorContentBinding bind(final View rootView) {
    // On a missing view, break out with its id and report it below.
    int id;
    missingId: {
      id = R.id.guideline5;
      final Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.lanteren_battery_level;
      final TextView lanterenBatteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (lanterenBatteryLevel == null) {
        break missingId;
      }

      id = R.id.lanteren_sensor_name;
      final TextView lanterenSensorName = ViewBindings.findChildViewById(rootView, id);
      if (lanterenSensorName == null) {
        break missingId;
      }

      // A root other than ConstraintLayout fails here with ClassCastException, after the three
      // lookups.
      return new SensorContentBinding((ConstraintLayout) rootView, guideline5, lanterenBatteryLevel,
          lanterenSensorName);
    }
    // If guideline5 is absent, id is still R.id.guideline5 and neither text view is looked up.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
