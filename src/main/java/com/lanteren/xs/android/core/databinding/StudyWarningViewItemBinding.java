/*
 * Wraps a study warning list item: a title, a description, a hide icon and the LinearLayout around
 * the texts, under a RelativeLayout root. Both inflate overloads pass the new tree to bind. bind
 * resolves the children in the order description, hide icon, title, text layout, each required.
 * The first missing one ends binding with a NullPointerException naming its id. Callers fill the
 * texts and wire the icon through the fields.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;

public final class StudyWarningViewItemBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final TextView listItemDesc;

  public final ImageView listItemHide;

  public final TextView listItemTitle;

  /**
   * Named litItemTextLayout to match the layout id lit_item_text_layout; renaming either breaks
   * the lookup in bind.
   */
  public final LinearLayout litItemTextLayout;

  private StudyWarningViewItemBinding(final RelativeLayout rootView,
      final TextView listItemDesc, final ImageView listItemHide,
      final TextView listItemTitle, final LinearLayout litItemTextLayout) {
    this.rootView = rootView;
    this.listItemDesc = listItemDesc;
    this.listItemHide = listItemHide;
    this.listItemTitle = listItemTitle;
    this.litItemTextLayout = litItemTextLayout;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static StudyWarningViewItemBinding inflate(final LayoutInflater inflater) {
    return StudyWarningViewItemBinding.inflate(inflater, null, false);
  }

  public static StudyWarningViewItemBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Passing false returns the item root rather than parent; the item is attached afterwards only
    // on request.
    final View root = inflater.inflate(R.layout.study_warning_view_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return StudyWarningViewItemBinding.bind(root);
  }

  public static StudyWarningViewItemBinding bind(final View rootView) {
    // On a missing view, break out with its id and report it below.
    int id;
    missingId: {
      id = R.id.list_item_desc;
      final TextView listItemDesc = ViewBindings.findChildViewById(rootView, id);
      if (listItemDesc == null) {
        break missingId;
      }

      id = R.id.list_item_hide;
      final ImageView listItemHide = ViewBindings.findChildViewById(rootView, id);
      if (listItemHide == null) {
        break missingId;
      }

      id = R.id.list_item_title;
      final TextView listItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemTitle == null) {
        break missingId;
      }

      id = R.id.lit_item_text_layout;
      final LinearLayout litItemTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (litItemTextLayout == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all four lookups succeed; a root of another type
      // throws ClassCastException here.
      return new StudyWarningViewItemBinding((RelativeLayout) rootView, listItemDesc, listItemHide,
          listItemTitle, litItemTextLayout);
    }
    // If only list_item_title and lit_item_text_layout are absent, id is R.id.list_item_title and
    // the text layout is never looked up.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
