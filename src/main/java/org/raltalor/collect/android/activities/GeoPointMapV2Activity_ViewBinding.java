/*
 * Binds the location status text and the accept, cancel and show buttons of the map point screen
 * to the activity's fields, and sets them to null on unbind. Lookups search the window's decor
 * view unless a root view is given.
 */
package org.raltalor.collect.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;

public class GeoPointMapV2Activity_ViewBinding implements Unbinder {
  private GeoPointMapV2Activity target;

  public GeoPointMapV2Activity_ViewBinding(GeoPointMapV2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GeoPointMapV2Activity_ViewBinding(GeoPointMapV2Activity target, View source) {
    this.target = target;

    // A missing id or a mismatched view type throws an exception naming the field instead of
    // returning null.
    target.mLocationStatus = Utils.findRequiredViewAsType(source, R.id.location_status, "field 'mLocationStatus'", TextView.class);
    target.mAcceptLocation = Utils.findRequiredViewAsType(source, R.id.location_accept, "field 'mAcceptLocation'", Button.class);
    target.mCancelLocation = Utils.findRequiredViewAsType(source, R.id.cancel_location, "field 'mCancelLocation'", Button.class);
    target.mShowLocation = Utils.findRequiredViewAsType(source, R.id.location_show, "field 'mShowLocation'", Button.class);
  }

  @Override
  public void unbind() {
    GeoPointMapV2Activity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLocationStatus = null;
    target.mAcceptLocation = null;
    target.mCancelLocation = null;
    target.mShowLocation = null;
  }
}
