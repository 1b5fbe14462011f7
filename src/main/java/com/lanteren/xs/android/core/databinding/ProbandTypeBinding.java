/*
 * Wraps the proband type layout, giving typed access to three buttons under a LinearLayout root.
 * Both inflate overloads end in bind. bind looks up the demo, own smartphone and prepare
 * smartphone buttons in that order and stops at the first one absent. The binding holds only these
 * references and keeps no other state.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanteren.xs.android.core.R;

public final class ProbandTypeBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button demoButton;

  public final Button ownSmartphone;

  public final Button prepareSmartphone;

  private ProbandTypeBinding(final LinearLayout rootView, final Button demoButton,
      final Button ownSmartphone, final Button prepareSmartphone) {
    this.rootView = rootView;
    this.demoButton = demoButton;
    this.ownSmartphone = ownSmartphone;
    this.prepareSmartphone = prepareSmartphone;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProbandTypeBinding inflate(final LayoutInflater inflater) {
    return ProbandTypeBinding.inflate(inflater, null, false);
  }

  public static ProbandTypeBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Passing false keeps the returned view the layout root; with true, inflate would return
    // parent and bind would search the wrong tree.
    final View root = inflater.inflate(R.layout.proband_type, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return ProbandTypeBinding.bind(root);
  }

  public static ProbandTypeBinding bind(final View rootView) {
    // On a missing view, break out with its id and report it below.
    int id;
    missingId: {
      id = R.id.demo_button;
      final Button demoButton = ViewBindings.findChildViewById(rootView, id);
      if (demoButton == null) {
        break missingId;
      }

      id = R.id.own_smartphone;
      final Button ownSmartphone = ViewBindings.findChildViewById(rootView, id);
      if (ownSmartphone == null) {
        break missingId;
      }

      id = R.id.prepare_smartphone;
      final Button prepareSmartphone = ViewBindings.findChildViewById(rootView, id);
      if (prepareSmartphone == null) {
        break missingId;
      }

      // Runs only after all three lookups succeeded; a root that is not a LinearLayout still fails
      // here with ClassCastException.
      return new ProbandTypeBinding((LinearLayout) rootView, demoButton, ownSmartphone,
          prepareSmartphone);
    }
    // Lookups run in order, so if demo_button is found but own_smartphone is not, id is
    // R.id.own_smartphone and the prepare_smartphone lookup never runs.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
