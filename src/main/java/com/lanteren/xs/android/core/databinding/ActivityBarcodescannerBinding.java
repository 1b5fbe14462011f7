/*
 * Inflates activity_barcodescanner or wraps an existing view, giving typed access to a
 * PointsOverlayView, a LanterenQRCodeReaderView and a SnackBar under a ConstraintLayout root. bind
 * casts the root, then looks up the three children in order. It stops at the first ID that is not
 * found and throws NullPointerException with that ID's resource name; only when all three are
 * present does it build the binding. barcodeLayout and the root refer to the same view.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenQRCodeReaderView;
import com.lanteren.xs.android.core.ui.PointsOverlayView;
import com.rey.material.widget.SnackBar;

public final class ActivityBarcodescannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout barcodeLayout;

  @NonNull
  public final PointsOverlayView pointsOverlayView;

  @NonNull
  public final LanterenQRCodeReaderView qrdecoderview;

  @NonNull
  public final SnackBar snackbar;

  private ActivityBarcodescannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout barcodeLayout, @NonNull PointsOverlayView pointsOverlayView,
      @NonNull LanterenQRCodeReaderView qrdecoderview, @NonNull SnackBar snackbar) {
    this.rootView = rootView;
    this.barcodeLayout = barcodeLayout;
    this.pointsOverlayView = pointsOverlayView;
    this.qrdecoderview = qrdecoderview;
    this.snackbar = snackbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBarcodescannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBarcodescannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent, if any, supplying layout params. addView below needs parent
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_barcodescanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBarcodescannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // barcodeLayout is the root itself, not a child lookup, so this cast runs first. A root of
      // another type fails with ClassCastException before any ID is checked.
      ConstraintLayout barcodeLayout = (ConstraintLayout) rootView;

      id = R.id.pointsOverlayView;
      PointsOverlayView pointsOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (pointsOverlayView == null) {
        break missingId;
      }

      id = R.id.qrdecoderview;
      LanterenQRCodeReaderView qrdecoderview = ViewBindings.findChildViewById(rootView, id);
      if (qrdecoderview == null) {
        break missingId;
      }

      id = R.id.snackbar;
      SnackBar snackbar = ViewBindings.findChildViewById(rootView, id);
      if (snackbar == null) {
        break missingId;
      }

      return new ActivityBarcodescannerBinding((ConstraintLayout) rootView, barcodeLayout,
          pointsOverlayView, qrdecoderview, snackbar);
    }
    // id holds the last ID assigned before the break. For example, it is R.id.snackbar when the
    // overlay and reader view were found but the SnackBar was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
