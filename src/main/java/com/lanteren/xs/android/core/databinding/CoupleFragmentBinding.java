/*
 * Binds the couple_fragment layout: three Buttons, an ImageView and a TextView found among the
 * children, plus coupleLayout, which is the LinearLayout root itself. inflate produces the
 * detached view tree and optionally attaches it. bind checks each child in a fixed order and
 * throws with the first missing ID, so a returned instance always has every field set.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

public final class CoupleFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button coupleButtonParticipant;

  @NonNull
  public final Button coupleButtonResearcher;

  @NonNull
  public final Button coupleDemoButton;

  /**
   * Refers to the same object as rootView and getRoot(), not to a separate child.
   */
  @NonNull
  public final LinearLayout coupleLayout;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final TextView textView1;

  private CoupleFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button coupleButtonParticipant, @NonNull Button coupleButtonResearcher,
      @NonNull Button coupleDemoButton, @NonNull LinearLayout coupleLayout,
      @NonNull ImageView imageView1, @NonNull TextView textView1) {
    this.rootView = rootView;
    this.coupleButtonParticipant = coupleButtonParticipant;
    this.coupleButtonResearcher = coupleButtonResearcher;
    this.coupleDemoButton = coupleDemoButton;
    this.coupleLayout = coupleLayout;
    this.imageView1 = imageView1;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoupleFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoupleFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root parent-derived layout parameters without
    // attaching it. Attachment is a separate addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.couple_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoupleFragmentBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress. For example, when imageView1 is missing, the three button
    // checks pass, id is R.id.imageView1 at the break, and the message names it.
    int id;
    missingId: {
      id = R.id.couple_button_participant;
      Button coupleButtonParticipant = ViewBindings.findChildViewById(rootView, id);
      if (coupleButtonParticipant == null) {
        break missingId;
      }

      id = R.id.couple_button_researcher;
      Button coupleButtonResearcher = ViewBindings.findChildViewById(rootView, id);
      if (coupleButtonResearcher == null) {
        break missingId;
      }

      id = R.id.couple_demo_button;
      Button coupleDemoButton = ViewBindings.findChildViewById(rootView, id);
      if (coupleDemoButton == null) {
        break missingId;
      }

      // There is no lookup and no null check here: the root is cast directly, so coupleLayout can
      // never cause the missing-view exception. id keeps R.id.couple_demo_button until the next
      // assignment.
      LinearLayout coupleLayout = (LinearLayout) rootView;

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      return new CoupleFragmentBinding((LinearLayout) rootView, coupleButtonParticipant,
          coupleButtonResearcher, coupleDemoButton, coupleLayout, imageView1, textView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
