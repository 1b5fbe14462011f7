/*
 * Binds the permission activity's accept button and fragment container to its fields and clears
 * them on unbind. The one-argument constructor uses the window's decor view as the root for both
 * required lookups, so it needs the content view to be set first.
 */
package com.lanteren.xs.android.core.informedconsent;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;

public class PermissionActivity_ViewBinding implements Unbinder {
  private PermissionActivity target;

  public PermissionActivity_ViewBinding(PermissionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PermissionActivity_ViewBinding(PermissionActivity target, View source) {
    this.target = target;

    target.acceptButton = Utils.findRequiredViewAsType(source, R.id.accept_button, "field 'acceptButton'", FloatingActionButton.class);
    target.fragmentContainerLayout = Utils.findRequiredViewAsType(source, R.id.fragmentContainer, "field 'fragmentContainerLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PermissionActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.acceptButton = null;
    target.fragmentContainerLayout = null;
  }
}
