/*
 * Connects CoupleLanterenSensorFragment's fields to views in its inflated layout. Clicks on the
 * sensor row and check button go to selectSensor and checkSensor through
 * DebouncingOnClickListener. The row and button views are kept in fields so that unbind can clear
 * their listeners. unbind also nulls the target's view fields and may run only once.
 */
package com.lanteren.xs.android.core.informedconsent.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.CircularProgressButton;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.informedconsent.views.AlgorithmParameterView;

public class CoupleLanterenSensorFragment_ViewBinding implements Unbinder {
  private CoupleLanterenSensorFragment target;

  private View selectSensorView;
  private View checkSensorView;

  public CoupleLanterenSensorFragment_ViewBinding(CoupleLanterenSensorFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing id stops binding with an exception that names the field and method.
    view = Utils.findRequiredView(source, R.id.select_sensor_layout, "field 'selectSensor' and method 'selectSensor'");
    target.selectSensor = Utils.castView(view, R.id.select_sensor_layout, "field 'selectSensor'", LinearLayout.class);
    selectSensorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectSensor();
      }
    });
    view = Utils.findRequiredView(source, R.id.check_sensor, "field 'checkSensor' and method 'checkSensor'");
    target.checkSensor = Utils.castView(view, R.id.check_sensor, "field 'checkSensor'", CircularProgressButton.class);
    checkSensorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.checkSensor();
      }
    });
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.sensor_name, "field 'nameTextView'", TextView.class);
    target.algorithmParameterView = Utils.findRequiredViewAsType(source, R.id.parameter_placeholder, "field 'algorithmParameterView'", AlgorithmParameterView.class);
  }

  @Override
  public void unbind() {
    CoupleLanterenSensorFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectSensor = null;
    target.checkSensor = null;
    target.nameTextView = null;
    target.algorithmParameterView = null;

    // Removing the listeners drops the views' references to the fragment's click handlers.
    selectSensorView.setOnClickListener(null);
    selectSensorView = null;
    checkSensorView.setOnClickListener(null);
    checkSensorView = null;
  }
}
