/*
 * Binds nine views of a ControlServiceFragment layout to the fragment's fields, and unbind clears
 * them again. The constructor looks up each view by id in the given root view and casts it to
 * Button or TextView. ButterKnife's required lookup fails if an id is missing or has the wrong
 * type. Later, unbind nulls every field once, so the fragment no longer holds the views.
 */
package com.lanteren.xs.android.core.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;

public class ControlServiceFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields get filled. unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private ControlServiceFragment target;

  public ControlServiceFragment_ViewBinding(ControlServiceFragment target, View source) {
    this.target = target;

    // The quoted field description only appears in the error message when the id cannot be found
    // or cast.
    target.uploadButton = Utils.findRequiredViewAsType(source, R.id.home_btn_upload, "field 'uploadButton'", Button.class);
    target.startPauseButton = Utils.findRequiredViewAsType(source, R.id.home_btn_startpause, "field 'startPauseButton'", Button.class);
    target.finishButton = Utils.findRequiredViewAsType(source, R.id.home_btn_finish, "field 'finishButton'", Button.class);
    target.syncButton = Utils.findRequiredViewAsType(source, R.id.home_btn_sync, "field 'syncButton'", Button.class);
    target.studyText = Utils.findRequiredViewAsType(source, R.id.control_studyId, "field 'studyText'", TextView.class);
    target.probandText = Utils.findRequiredViewAsType(source, R.id.control_probandId, "field 'probandText'", TextView.class);
    target.appVersionText = Utils.findRequiredViewAsType(source, R.id.control_appVersionId, "field 'appVersionText'", TextView.class);
    target.versionText = Utils.findRequiredViewAsType(source, R.id.control_versionId, "field 'versionText'", TextView.class);
    target.samplingDayText = Utils.findRequiredViewAsType(source, R.id.control_samplingDay, "field 'samplingDayText'", TextView.class);
  }

  @Override
  public void unbind() {
    ControlServiceFragment target = this.target;
    // A second call throws instead of doing nothing quietly, because the first call already
    // cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that this binder also drops its own reference to the fragment.
    this.target = null;

    target.uploadButton = null;
    target.startPauseButton = null;
    target.finishButton = null;
    target.syncButton = null;
    target.studyText = null;
    target.probandText = null;
    target.appVersionText = null;
    target.versionText = null;
    target.samplingDayText = null;
  }
}
