/*
 * Binds the control_service_fragment layout. Six TextViews, five Buttons and a bottom LinearLayout
 * are required, while constraintLayout3 and two Guidelines may be null. inflate creates the
 * detached view tree and optionally attaches it. bind then walks the IDs in a fixed order and
 * either returns a fully populated instance or throws, naming the first required view not found.
 * Callers must null-check the three nullable fields before using them.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;

public final class ControlServiceFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nullable because bind looks it up without a missing-view check, so a layout variant without
   * this ID yields null here rather than an exception.
   */
  @Nullable
  public final ConstraintLayout constraintLayout3;

  @NonNull
  public final TextView controlAppVersionCode;

  @NonNull
  public final TextView controlAppVersionName;

  @NonNull
  public final TextView controlProbandId;

  @NonNull
  public final TextView controlSamplingDay;

  @NonNull
  public final TextView controlStudyId;

  @NonNull
  public final TextView controlStudyVersionId;

  /**
   * Both guideline fields may be null for the same reason as constraintLayout3; guideline9 follows
   * the same rule.
   */
  @Nullable
  public final Guideline guideline5;

  @Nullable
  public final Guideline guideline9;

  @NonNull
  public final Button homeBtnFinish;

  @NonNull
  public final Button homeBtnRecouple;

  @NonNull
  public final Button homeBtnStartpause;

  @NonNull
  public final Button homeBtnSync;

  @NonNull
  public final Button homeBtnUpload;

  @NonNull
  public final LinearLayout llBottom;

  private ControlServiceFragmentBinding(@NonNull ConstraintLayout rootView,
      @Nullable ConstraintLayout constraintLayout3, @NonNull TextView controlAppVersionCode,
      @NonNull TextView controlAppVersionName, @NonNull TextView controlProbandId,
      @NonNull TextView controlSamplingDay, @NonNull TextView controlStudyId,
      @NonNull TextView controlStudyVersionId, @Nullable Guideline guideline5,
      @Nullable Guideline guideline9, @NonNull Button homeBtnFinish, @NonNull Button homeBtnRecouple,
      @NonNull Button homeBtnStartpause, @NonNull Button homeBtnSync, @NonNull Button homeBtnUpload,
      @NonNull LinearLayout llBottom) {
    this.rootView = rootView;
    this.constraintLayout3 = constraintLayout3;
    this.controlAppVersionCode = controlAppVersionCode;
    this.controlAppVersionName = controlAppVersionName;
    this.controlProbandId = controlProbandId;
    this.controlSamplingDay = controlSamplingDay;
    this.controlStudyId = controlStudyId;
    this.controlStudyVersionId = controlStudyVersionId;
    this.guideline5 = guideline5;
    this.guideline9 = guideline9;
    this.homeBtnFinish = homeBtnFinish;
    this.homeBtnRecouple = homeBtnRecouple;
    this.homeBtnStartpause = homeBtnStartpause;
    this.homeBtnSync = homeBtnSync;
    this.homeBtnUpload = homeBtnUpload;
    this.llBottom = llBottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlServiceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlServiceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false but with parent given, so the root gets
    // layout parameters from the parent. When attachToParent is true, addView attaches it
    // afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.control_service_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlServiceFragmentBinding bind(@NonNull View rootView) {
    // id is reassigned before each required lookup so the code after the labeled block can report
    // which view was absent. If, say, control_sampling_day is missing, the first four lookups
    // succeed and the exception names that ID.
    int id;
    missingId: {
      // Optional view, may be absent in some layout variants
      ConstraintLayout constraintLayout3 =
          ViewBindings.findChildViewById(rootView, R.id.constraintLayout3);

      // The optional lookup above passes R.id directly and leaves id unassigned, so a null
      // constraintLayout3 never reaches the throw.
      id = R.id.control_app_version_code;
      TextView controlAppVersionCode = ViewBindings.findChildViewById(rootView, id);
      if (controlAppVersionCode == null) {
        break missingId;
      }

      id = R.id.control_app_version_name;
      TextView controlAppVersionName = ViewBindings.findChildViewById(rootView, id);
      if (controlAppVersionName == null) {
        break missingId;
      }

      id = R.id.control_proband_id;
      TextView controlProbandId = ViewBindings.findChildViewById(rootView, id);
      if (controlProbandId == null) {
        break missingId;
      }

      id = R.id.control_sampling_day;
      TextView controlSamplingDay = ViewBindings.findChildViewById(rootView, id);
      if (controlSamplingDay == null) {
        break missingId;
      }

      id = R.id.control_study_id;
      TextView controlStudyId = ViewBindings.findChildViewById(rootView, id);
      if (controlStudyId == null) {
        break missingId;
      }

      id = R.id.control_study_version_id;
      TextView controlStudyVersionId = ViewBindings.findChildViewById(rootView, id);
      if (controlStudyVersionId == null) {
        break missingId;
      }

      // Optional views, may be absent in some layout variants
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, R.id.guideline5);

      // As with guideline5, no break follows, so a missing guideline9 stays null. id still holds
      // R.id.control_study_version_id until the next required lookup.
      Guideline guideline9 = ViewBindings.findChildViewById(rootView, R.id.guideline9);

      id = R.id.home_btn_finish;
      Button homeBtnFinish = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnFinish == null) {
        break missingId;
      }

      id = R.id.home_btn_recouple;
      Button homeBtnRecouple = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnRecouple == null) {
        break missingId;
      }

      id = R.id.home_btn_startpause;
      Button homeBtnStartpause = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnStartpause == null) {
        break missingId;
      }

      id = R.id.home_btn_sync;
      Button homeBtnSync = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnSync == null) {
        break missingId;
      }

      id = R.id.home_btn_upload;
      Button homeBtnUpload = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnUpload == null) {
        break missingId;
      }

      // ll_bottom is the last check; reaching the constructor below means every required field is
      // non-null.
      id = R.id.ll_bottom;
      LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      return new ControlServiceFragmentBinding((ConstraintLayout) rootView, constraintLayout3,
          controlAppVersionCode, controlAppVersionName, controlProbandId, controlSamplingDay,
          controlStudyId, controlStudyVersionId, guideline5, guideline9, homeBtnFinish,
          homeBtnRecouple, homeBtnStartpause, homeBtnSync, homeBtnUpload, llBottom);
    }
    // getResourceName turns the integer ID into a readable resource name for the message; this
    // runs only after a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
