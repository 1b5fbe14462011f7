/*
 * Wraps one sensor value list item: a title text and a value text under a ConstraintLayout root.
 * inflate creates the tree and bind resolves the title first, then the value. Both are required;
 * the first one missing ends binding with a NullPointerException naming its id.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;

public final class SensorValueViewItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView sensorValueTitle;

  public final TextView sensorValueValue;

  private SensorValueViewItemBinding(final ConstraintLayout rootView,
      final TextView sensorValueTitle, final TextView sensorValueValue) {
    this.rootView = rootView;
    this.sensorValueTitle = sensorValueTitle;
    this.sensorValueValue = sensorValueValue;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SensorValueViewItemBinding inflate(final LayoutInflater inflater) {
    return SensorValueViewItemBinding.inflate(inflater, null, false);
  }

  public static SensorValueViewItemBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // false keeps the returned view the item root; with true, bind would receive parent instead.
    final View root = inflater.inflate(R.layout.sensor_value_view_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return SensorValueViewItemBinding.bind(root);
  }

  public static SensorValueViewItemBinding bind(final View rootView) {
    // On a missing view, break out with its id and report it below.
    int id;
    missingId: {
      id = R.id.sensor_value_title;
      final TextView sensorValueTitle = ViewBindings.findChildViewById(rootView, id);
      if (sensorValueTitle == null) {
        break missingId;
      }

      id = R.id.sensor_value_value;
      final TextView sensorValueValue = ViewBindings.findChildViewById(rootView, id);
      if (sensorValueValue == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new SensorValueViewItemBinding((ConstraintLayout) rootView, sensorValueTitle,
          sensorValueValue);
    }
    // With the title present and the value absent, id is R.id.sensor_value_value at the break, so
    // that is the name reported.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
