/*
 * Binds the title, description and hide-button views of a study warning row holder by id from the
 * row view and clears all three on unbind. Every lookup is required, so each id must exist in the
 * row layout.
 */
package com.lanteren.xs.android.core.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;

public class StudyWarningsAdapter$WarningViewHolder_ViewBinding implements Unbinder {
  private StudyWarningsAdapter.WarningViewHolder target;

  public StudyWarningsAdapter$WarningViewHolder_ViewBinding(
      StudyWarningsAdapter.WarningViewHolder target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'titleView'", TextView.class);
    target.descView = Utils.findRequiredViewAsType(source, R.id.list_item_desc, "field 'descView'", TextView.class);
    target.hideButton = Utils.findRequiredViewAsType(source, R.id.list_item_hide, "field 'hideButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    StudyWarningsAdapter.WarningViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before the fields makes a second unbind throw instead of repeating.
    this.target = null;

    target.titleView = null;
    target.descView = null;
    target.hideButton = null;
  }
}
