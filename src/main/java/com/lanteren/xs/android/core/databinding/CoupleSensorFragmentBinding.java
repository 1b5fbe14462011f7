/*
 * Binds the couple_sensor_fragment layout: a ScrollView root with a FrameLayout placeholder, a
 * divider View, an AlgorithmParameterView, a LinearLayout and two TextViews, with detailContent
 * being the root itself. inflate builds and optionally attaches the tree. bind then resolves the
 * children in order and throws, naming the first one missing, so a returned instance has every
 * field non-null.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.informedconsent.views.AlgorithmParameterView;

public final class CoupleSensorFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout circularButtonPlaceholder;

  @NonNull
  public final View delayDivider;

  /**
   * Same object as rootView and getRoot(); bind casts the root instead of searching for it.
   */
  @NonNull
  public final ScrollView detailContent;

  /**
   * The view with this ID must be an AlgorithmParameterView, because findChildViewById's generic
   * result is cast to the declared type on assignment. Any other view class fails there with
   * ClassCastException.
   */
  @NonNull
  public final AlgorithmParameterView parameterPlaceholder;

  @NonNull
  public final LinearLayout selectSensorLayout;

  @NonNull
  public final TextView sensorName;

  @NonNull
  public final TextView sensorNameTitle;

  private CoupleSensorFragmentBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout circularButtonPlaceholder, @NonNull View delayDivider,
      @NonNull ScrollView detailContent, @NonNull AlgorithmParameterView parameterPlaceholder,
      @NonNull LinearLayout selectSensorLayout, @NonNull TextView sensorName,
      @NonNull TextView sensorNameTitle) {
    this.rootView = rootView;
    this.circularButtonPlaceholder = circularButtonPlaceholder;
    this.delayDivider = delayDivider;
    this.detailContent = detailContent;
    this.parameterPlaceholder = parameterPlaceholder;
    this.selectSensorLayout = selectSensorLayout;
    this.sensorName = sensorName;
    this.sensorNameTitle = sensorNameTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CoupleSensorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoupleSensorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation with parent supplying layout parameters; addView requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.couple_sensor_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoupleSensorFragmentBinding bind(@NonNull View rootView) {
    // id is updated before each lookup. With delay_divider absent, circular_button_placeholder is
    // found, id becomes R.id.delay_divider, the break skips the rest, and the message names
    // delay_divider.
    int id;
    missingId: {
      id = R.id.circular_button_placeholder;
      FrameLayout circularButtonPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (circularButtonPlaceholder == null) {
        break missingId;
      }

      id = R.id.delay_divider;
      // Typed as plain View, so any view class carrying this ID satisfies it.
      View delayDivider = ViewBindings.findChildViewById(rootView, id);
      if (delayDivider == null) {
        break missingId;
      }

      // Taken from the root by cast, with no lookup and no null check, so it cannot trigger the
      // exception; id is left at R.id.delay_divider.
      ScrollView detailContent = (ScrollView) rootView;

      id = R.id.parameter_placeholder;
      AlgorithmParameterView parameterPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (parameterPlaceholder == null) {
        break missingId;
      }

      id = R.id.select_sensor_layout;
      LinearLayout selectSensorLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectSensorLayout == null) {
        break missingId;
      }

      id = R.id.sensor_name;
      TextView sensorName = ViewBindings.findChildViewById(rootView, id);
      if (sensorName == null) {
        break missingId;
      }

      id = R.id.sensor_name_title;
      TextView sensorNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (sensorNameTitle == null) {
        break missingId;
      }

      return new CoupleSensorFragmentBinding((ScrollView) rootView, circularButtonPlaceholder,
          delayDivider, detailContent, parameterPlaceholder, selectSensorLayout, sensorName,
          sensorNameTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
