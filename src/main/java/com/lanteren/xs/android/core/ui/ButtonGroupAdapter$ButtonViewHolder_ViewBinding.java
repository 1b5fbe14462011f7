/*
 * Looks up the required title TextView of a button-group row holder in the given view and assigns
 * it to the holder, then clears it on unbind; a missing view makes the lookup throw.
 */
package com.lanteren.xs.android.core.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;

public class ButtonGroupAdapter$ButtonViewHolder_ViewBinding implements Unbinder {
  private ButtonGroupAdapter.ButtonViewHolder target;

  public ButtonGroupAdapter$ButtonViewHolder_ViewBinding(ButtonGroupAdapter.ButtonViewHolder target,
      View source) {
    this.target = target;

    target.buttonTitle = Utils.findRequiredViewAsType(source, R.id.button_group_item_title, "field 'buttonTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ButtonGroupAdapter.ButtonViewHolder target = this.target;
    // The target reference is dropped before the field is cleared, so a second unbind throws
    // instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonTitle = null;
  }
}
