/*
 * Wraps the card layout with a title, a divider and a start study control under a CardView root.
 * inflate builds the tree and hands its root to bind. bind looks up title, divider and start
 * control in that order, each required. The start control is typed as a LinearLayout, so it is
 * exposed as a layout, not a Button. Any missing child makes bind throw with that child's resource
 * name.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lanteren.xs.android.core.R;

public final class SamplingNotRunningCardviewBinding implements ViewBinding {
  private final CardView rootView;

  public final TextView cardviewTitle;

  /**
   * Held as a plain View, so only the divider's presence is required, not its widget class.
   */
  public final View divider;

  public final LinearLayout startStudyButton;

  private SamplingNotRunningCardviewBinding(final CardView rootView,
      final TextView cardviewTitle, final View divider,
      final LinearLayout startStudyButton) {
    this.rootView = rootView;
    this.cardviewTitle = cardviewTitle;
    this.divider = divider;
    this.startStudyButton = startStudyButton;
  }

  @Override
  public CardView getRoot() {
    return rootView;
  }

  public static SamplingNotRunningCardviewBinding inflate(final LayoutInflater inflater) {
    return SamplingNotRunningCardviewBinding.inflate(inflater, null, false);
  }

  public static SamplingNotRunningCardviewBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // false returns the card itself rather than parent, which bind needs to cast to CardView.
    final View root = inflater.inflate(R.layout.sampling_not_running_cardview, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return SamplingNotRunningCardviewBinding.bind(root);
  }

  public static SamplingNotRunningCardviewBinding bind(final View rootView) {
    // On a missing view, break out with its id and report it below.
    int id;
    missingId: {
      id = R.id.cardview_title;
      final TextView cardviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardviewTitle == null) {
        break missingId;
      }

      id = R.id.divider;
      final View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.start_study_button;
      final LinearLayout startStudyButton = ViewBindings.findChildViewById(rootView, id);
      if (startStudyButton == null) {
        break missingId;
      }

      // Casting to CardView means the layout root must be a CardView; any other root throws
      // ClassCastException after all three children were found.
      return new SamplingNotRunningCardviewBinding((CardView) rootView, cardviewTitle, divider,
          startStudyButton);
    }
    // With the title and divider present but start_study_button absent, id is
    // R.id.start_study_button, and that name ends up in the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
