/*
 * Inflates add_calendar_item_dialog or wraps an existing view, giving typed references under a
 * LinearLayout root to a title EditText, three Spinners named for date, start time and end time,
 * and three further LinearLayouts. bind checks each child ID in a fixed order and throws
 * NullPointerException naming the first one not found, so a returned binding has every field
 * non-null. calendarDialog is the root itself rather than a child.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lanteren.xs.android.core.R;

public final class AddCalendarItemDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout calendarDateLayout;

  @NonNull
  public final LinearLayout calendarDialog;

  @NonNull
  public final Spinner calendarItemDate;

  @NonNull
  public final Spinner calendarItemEndTime;

  @NonNull
  public final LinearLayout calendarItemEndTimeLayout;

  @NonNull
  public final Spinner calendarItemStartTime;

  @NonNull
  public final EditText calendarItemTitle;

  @NonNull
  public final LinearLayout calendarStartTimeLayout;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private AddCalendarItemDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout calendarDateLayout, @NonNull LinearLayout calendarDialog,
      @NonNull Spinner calendarItemDate, @NonNull Spinner calendarItemEndTime,
      @NonNull LinearLayout calendarItemEndTimeLayout, @NonNull Spinner calendarItemStartTime,
      @NonNull EditText calendarItemTitle, @NonNull LinearLayout calendarStartTimeLayout) {
    this.rootView = rootView;
    this.calendarDateLayout = calendarDateLayout;
    this.calendarDialog = calendarDialog;
    this.calendarItemDate = calendarItemDate;
    this.calendarItemEndTime = calendarItemEndTime;
    this.calendarItemEndTimeLayout = calendarItemEndTimeLayout;
    this.calendarItemStartTime = calendarItemStartTime;
    this.calendarItemTitle = calendarItemTitle;
    this.calendarStartTimeLayout = calendarStartTimeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddCalendarItemDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddCalendarItemDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the dialog's own root comes back. addView below attaches it only
    // on request and then needs parent non-null.
    View root = inflater.inflate(R.layout.add_calendar_item_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddCalendarItemDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups overwrite id before each one, so a break leaves id at the failing ID. For
      // example, it is R.id.calendar_item_end_time when the date layout and date spinner exist but
      // the end time spinner does not.
      id = R.id.calendar_date_layout;
      LinearLayout calendarDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarDateLayout == null) {
        break missingId;
      }

      // Taken from the root directly rather than looked up. If the root is not a LinearLayout,
      // this cast throws ClassCastException, after calendar_date_layout was already found.
      LinearLayout calendarDialog = (LinearLayout) rootView;

      id = R.id.calendar_item_date;
      Spinner calendarItemDate = ViewBindings.findChildViewById(rootView, id);
      if (calendarItemDate == null) {
        break missingId;
      }

      id = R.id.calendar_item_end_time;
      Spinner calendarItemEndTime = ViewBindings.findChildViewById(rootView, id);
      if (calendarItemEndTime == null) {
        break missingId;
      }

      id = R.id.calendar_item_end_time_layout;
      LinearLayout calendarItemEndTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarItemEndTimeLayout == null) {
        break missingId;
      }

      id = R.id.calendar_item_start_time;
      Spinner calendarItemStartTime = ViewBindings.findChildViewById(rootView, id);
      if (calendarItemStartTime == null) {
        break missingId;
      }

      id = R.id.calendar_item_title;
      EditText calendarItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (calendarItemTitle == null) {
        break missingId;
      }

      id = R.id.calendar_start_time_layout;
      LinearLayout calendarStartTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarStartTimeLayout == null) {
        break missingId;
      }

      // calendarDialog and the first argument are the same view.
      return new AddCalendarItemDialogBinding((LinearLayout) rootView, calendarDateLayout,
          calendarDialog, calendarItemDate, calendarItemEndTime, calendarItemEndTimeLayout,
          calendarItemStartTime, calendarItemTitle, calendarStartTimeLayout);
    }
    // getResourceName gives the package-qualified name of the missing ID for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
