package com.lanteren.xs.android.core.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.lanteren.xs.android.core.R;

public class AlarmActivity$$ViewBinder<T extends AlarmActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the layout lacks one of these ids, so the layout and fields must
   * stay in step.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    target.txtScore = finder.castView((View) finder.findRequiredView(source, R.id.txtAlarmMsg, "field 'txtScore'"), R.id.txtAlarmMsg, "field 'txtScore'");
    target.delayButton = finder.castView((View) finder.findRequiredView(source, R.id.btn_delay, "field 'delayButton'"), R.id.btn_delay, "field 'delayButton'");
    target.dismissButton = finder.castView((View) finder.findRequiredView(source, R.id.btn_dismiss, "field 'dismissButton'"), R.id.btn_dismiss, "field 'dismissButton'");
  }

  /**
   * Clears the view references so the activity's views are not held after unbinding.
   */
  @Override public void unbind(T target) {
    target.txtScore = null;
    target.delayButton = null;
    target.dismissButton = null;
  }
}
