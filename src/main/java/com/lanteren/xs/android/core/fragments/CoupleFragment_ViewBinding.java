/*
 * Connects the three buttons of a CoupleFragment layout to its fields and releases them on unbind.
 * Each lookup is required by id, and the fields can be nulled exactly once.
 */
package com.lanteren.xs.android.core.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;

public class CoupleFragment_ViewBinding implements Unbinder {
  private CoupleFragment target;

  public CoupleFragment_ViewBinding(CoupleFragment target, View source) {
    this.target = target;

    target.coupleButtonParticipant = Utils.findRequiredViewAsType(source, R.id.coupleButtonParticipant, "field 'coupleButtonParticipant'", Button.class);
    target.coupleButtonResearcher = Utils.findRequiredViewAsType(source, R.id.coupleButtonResearcher, "field 'coupleButtonResearcher'", Button.class);
    target.coupleDemoButton = Utils.findRequiredViewAsType(source, R.id.coupleDemoButton, "field 'coupleDemoButton'", Button.class);
  }

  @Override
  public void unbind() {
    CoupleFragment target = this.target;
    // Guards against unbinding twice. The first call leaves target null, so any later call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coupleButtonParticipant = null;
    target.coupleButtonResearcher = null;
    target.coupleDemoButton = null;
  }
}
