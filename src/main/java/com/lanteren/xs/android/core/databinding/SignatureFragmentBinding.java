/*
 * Wraps the signature layout: a clear button, a SignatureView drawing area inside a
 * RelativeLayout, a caption text and three guidelines. The ConstraintLayout root is exposed both
 * as getRoot and as signatureLayout. inflate builds the tree and hands it to bind. bind requires
 * the clear button, drawing area, its wrapper and the caption, but stores each guideline as found,
 * absent ones as null. The binding keeps these references and no other state.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.informedconsent.views.SignatureView;

public final class SignatureFragmentBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageButton clearButton;

  /**
   * Callers must null-check guideline6, guideline7 and guideline8 before use, because bind passes
   * on whatever each lookup returned.
   */
  public final Guideline guideline6;

  public final Guideline guideline7;

  public final Guideline guideline8;

  public final SignatureView signatureArea;

  public final RelativeLayout signatureAreaLayout;

  /**
   * Holds the same object as rootView, because bind casts the root instead of searching for this
   * view.
   */
  public final ConstraintLayout signatureLayout;

  public final TextView signatureTextView;

  private SignatureFragmentBinding(final ConstraintLayout rootView,
      final ImageButton clearButton, final Guideline guideline6,
      final Guideline guideline7, final Guideline guideline8,
      final SignatureView signatureArea,
      final RelativeLayout signatureAreaLayout,
      final ConstraintLayout signatureLayout,
      final TextView signatureTextView) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.guideline6 = guideline6;
    this.guideline7 = guideline7;
    this.guideline8 = guideline8;
    this.signatureArea = signatureArea;
    this.signatureAreaLayout = signatureAreaLayout;
    this.signatureLayout = signatureLayout;
    this.signatureTextView = signatureTextView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SignatureFragmentBinding inflate(final LayoutInflater inflater) {
    return SignatureFragmentBinding.inflate(inflater, null, false);
  }

  public static SignatureFragmentBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Passing false returns the layout root rather than parent, so bind searches the right tree.
    final View root = inflater.inflate(R.layout.signature_fragment, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return SignatureFragmentBinding.bind(root);
  }

  public static SignatureFragmentBinding bind(final View rootView) {
    // On a missing view, break out with its id and report it below.
    int id;
    missingId: {
      id = R.id.clear_button;
      final ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      // The guidelines are optional and may be null.
      final Guideline guideline6 = ViewBindings.findChildViewById(rootView, R.id.guideline6);
      final Guideline guideline7 = ViewBindings.findChildViewById(rootView, R.id.guideline7);
      final Guideline guideline8 = ViewBindings.findChildViewById(rootView, R.id.guideline8);

      // The guideline lookups left id unchanged, so it is set again here; a failure from now on
      // names signature_area, never a guideline.
      id = R.id.signature_area;
      final SignatureView signatureArea = ViewBindings.findChildViewById(rootView, id);
      if (signatureArea == null) {
        break missingId;
      }

      id = R.id.signature_area_layout;
      final RelativeLayout signatureAreaLayout = ViewBindings.findChildViewById(rootView, id);
      if (signatureAreaLayout == null) {
        break missingId;
      }

      // The root is cast here, so a root that is not a ConstraintLayout throws ClassCastException
      // before signature_text_view is searched.
      final ConstraintLayout signatureLayout = (ConstraintLayout) rootView;

      id = R.id.signature_text_view;
      final TextView signatureTextView = ViewBindings.findChildViewById(rootView, id);
      if (signatureTextView == null) {
        break missingId;
      }

      // The first argument repeats the cast already made for signatureLayout, so both fields refer
      // to one object.
      return new SignatureFragmentBinding((ConstraintLayout) rootView, clearButton, guideline6,
          guideline7, guideline8, signatureArea, signatureAreaLayout, signatureLayout,
          signatureTextView);
    }
    // If clear_button is found but signature_area is not, id holds R.id.signature_area, whatever
    // the guidelines returned.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
