/*
 * Wraps the scale labels layout: start, neutral and end text views plus the LinearLayout around
 * the neutral label, under a ConstraintLayout root. Both inflate overloads pass the new tree to
 * bind. bind checks the children in the order end label, neutral label, neutral layout, start
 * label. That order decides which id a failure reports when several are missing, because only the
 * first gap is ever reported.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;

public final class ScaleLabelsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView endLabel;

  public final TextView neutralLabel;

  /**
   * Required by bind like the labels, so a layout without this wrapper cannot be bound even if
   * neutral_label exists.
   */
  public final LinearLayout neutralLayout;

  public final TextView startLabel;

  private ScaleLabelsBinding(final ConstraintLayout rootView, final TextView endLabel,
      final TextView neutralLabel, final LinearLayout neutralLayout,
      final TextView startLabel) {
    this.rootView = rootView;
    this.endLabel = endLabel;
    this.neutralLabel = neutralLabel;
    this.neutralLayout = neutralLayout;
    this.startLabel = startLabel;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ScaleLabelsBinding inflate(final LayoutInflater inflater) {
    return ScaleLabelsBinding.inflate(inflater, null, false);
  }

  public static ScaleLabelsBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // false keeps inflate returning the ConstraintLayout root instead of parent.
    final View root = inflater.inflate(R.layout.scale_labels, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return ScaleLabelsBinding.bind(root);
  }

  public static ScaleLabelsBinding bind(final View rootView) {
    // On a missing view, break out with its id and report it below.
    int id;
    missingId: {
      id = R.id.end_label;
      final TextView endLabel = ViewBindings.findChildViewById(rootView, id);
      if (endLabel == null) {
        break missingId;
      }

      id = R.id.neutral_label;
      final TextView neutralLabel = ViewBindings.findChildViewById(rootView, id);
      if (neutralLabel == null) {
        break missingId;
      }

      id = R.id.neutral_layout;
      final LinearLayout neutralLayout = ViewBindings.findChildViewById(rootView, id);
      if (neutralLayout == null) {
        break missingId;
      }

      id = R.id.start_label;
      final TextView startLabel = ViewBindings.findChildViewById(rootView, id);
      if (startLabel == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type is only detected after all four lookups
      // succeed.
      return new ScaleLabelsBinding((ConstraintLayout) rootView, endLabel, neutralLabel,
          neutralLayout, startLabel);
    }
    // If both neutral_layout and start_label are absent, the message names only neutral_layout,
    // since the start label is never looked up.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
