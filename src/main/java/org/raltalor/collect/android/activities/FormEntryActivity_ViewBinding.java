/*
 * Binds the form entry screen's back and forward buttons, layouts, scroll view, progress bar,
 * scroll floating button and page indicator to the activity's fields, and clears them again on
 * unbind. The one-argument constructor searches the activity window's decor view, while the
 * two-argument one searches any given root view. Each lookup throws, naming the field, if its id
 * is missing or has the wrong view type. Only the first unbind succeeds.
 */
package org.raltalor.collect.android.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.CircleIndicator;

public class FormEntryActivity_ViewBinding implements Unbinder {
  private FormEntryActivity target;

  public FormEntryActivity_ViewBinding(FormEntryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FormEntryActivity_ViewBinding(FormEntryActivity target, View source) {
    // The target is kept so that unbind can clear the same fields later.
    this.target = target;

    // Each call finds the view by id and casts it to the given class, so a layout change that
    // alters an id or a view type fails here at bind time.
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", ImageButton.class);
    target.forwardButton = Utils.findRequiredViewAsType(source, R.id.forward_button, "field 'forwardButton'", ImageButton.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.rl, "field 'mRelativeLayout'", RelativeLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.form_scrollview, "field 'mScrollView'", ScrollView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.formEntryProgress, "field 'progress'", LinearLayout.class);
    target.scrollIndicatorFAB = Utils.findRequiredViewAsType(source, R.id.scrollIndicatorGroup, "field 'scrollIndicatorFAB'", FloatingActionButton.class);
    target.circleIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'circleIndicator'", CircleIndicator.class);
  }

  @Override
  public void unbind() {
    FormEntryActivity target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references means the activity no longer holds on to its views after
    // unbinding.
    target.backButton = null;
    target.forwardButton = null;
    target.mRelativeLayout = null;
    target.mScrollView = null;
    target.progress = null;
    target.scrollIndicatorFAB = null;
    target.circleIndicator = null;
  }
}
