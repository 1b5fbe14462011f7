/*
 * Binds AlarmActivity's message text and its delay and dismiss buttons from the given view by id,
 * and clears those fields again on unbind.
 */
package com.lanteren.xs.android.core.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;

public class AlarmActivity_ViewBinding implements Unbinder {
  private AlarmActivity target;

  public AlarmActivity_ViewBinding(AlarmActivity target, View source) {
    this.target = target;
    // The quoted text names the field in the error raised when no view of that id and type is
    // found.
    target.txtScore = Utils.findRequiredViewAsType(source, R.id.txtAlarmMsg, "field 'txtScore'", android.widget.TextView.class);
    target.delayButton = Utils.findRequiredViewAsType(source, R.id.btn_delay, "field 'delayButton'", android.widget.Button.class);
    target.dismissButton = Utils.findRequiredViewAsType(source, R.id.btn_dismiss, "field 'dismissButton'", android.widget.Button.class);
  }

  @Override public void unbind() {
    // The local copy keeps the activity reachable after the field is cleared, so a second unbind
    // finds null.
    AlarmActivity target = this.target;
    this.target = null;
    target.txtScore = null;
    target.delayButton = null;
    target.dismissButton = null;
  }
}
