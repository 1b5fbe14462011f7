/*
 * Assigns the title and value TextViews of a sensor value row holder from the row's view, each
 * lookup throwing if its id is missing, and nulls both on unbind.
 */
package com.lanteren.xs.android.core.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;

public class SensorValueAdapter$ValueViewHolder_ViewBinding implements Unbinder {
  private SensorValueAdapter.ValueViewHolder target;

  public SensorValueAdapter$ValueViewHolder_ViewBinding(SensorValueAdapter.ValueViewHolder target,
      View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.sensor_value_title, "field 'titleView'", TextView.class);
    target.valueView = Utils.findRequiredViewAsType(source, R.id.sensor_value_value, "field 'valueView'", TextView.class);
  }

  @Override
  public void unbind() {
    SensorValueAdapter.ValueViewHolder target = this.target;
    // Dropping the target first makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.valueView = null;
  }
}
