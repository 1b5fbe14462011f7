/*
 * Shows an alert dialog that puts a variable's name in its title and its current value in an edit
 * text, with a positive button and an optional negative button. Setters store the name, value,
 * button texts, colors and listeners in fields, and onCreateDialog reads them when it builds the
 * dialog. The name, value and button-text setters also push changes into a dialog that already
 * exists. Button colors and the edit text's value are applied in the show listener, because the
 * buttons and the inflated layout are only reachable once the dialog is shown. A click on either
 * button first calls that button's listener, if one is set, and then dismisses the dialog.
 */
package com.lanteren.xs.android.core.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanteren.xs.android.core.R;

public class EditVariableDialog extends RotatableDialogFragment {
  private String variableName;
  private String variableValue;
  private String mButtonPositiveText = "OK";
  /**
   * When this is null, onCreateDialog adds no negative button.
   */
  private String mButtonNegativeText = null;
  /**
   * Color resource ids. Null keeps the theme's default button text color.
   */
  private Integer mButtonNegativeColor = null;
  private Integer mButtonPositiveColor = null;
  private AlertDialogFragment.NegativeAlertDialogListener nListener;
  private AlertDialogFragment.PositiveAlertDialogListener pListener;


  public void setVariableName(String variableName) {
    this.variableName = variableName;
    // Only a dialog that is currently showing gets a new title. Otherwise onCreateDialog formats
    // the stored name into the title later.
    if (getDialog() != null && getDialog().isShowing()) {
      String title = String.format(getContext().getString(R.string.dialog_change_variable_title), variableName);
      getDialog().setTitle(title);
    }
  }

  public void setVariableValue(String variableValue) {
    this.variableValue = variableValue;
    // The edit text can only be reached while the dialog is shown. Before that, the show listener
    // fills it from variableValue.
    if (getDialog() != null && getDialog().isShowing()) {
      ((EditText) getDialog().findViewById(R.id.variable_value_edit_text)).setText(variableValue);
    }
  }

  public void setPositiveButtonText(String buttonTitle) {
    mButtonPositiveText = buttonTitle;
    // Unlike the name and value setters, this changes an existing dialog even when it is not
    // showing.
    if (getDialog() != null) {
      ((AlertDialog) getDialog()).setButton(DialogInterface.BUTTON_POSITIVE, mButtonPositiveText, positiveListener);
    }
  }

  public void setNegativeButtonText(String buttonTitle) {
    mButtonNegativeText = buttonTitle;
    if (getDialog() != null) {
      ((AlertDialog) getDialog()).setButton(DialogInterface.BUTTON_NEGATIVE, mButtonNegativeText, negativeListener);
    }
  }


  public void setNegativeColor(Integer color) {
    mButtonNegativeColor = color;
  }

  public void setPositiveColor(Integer color) {
    mButtonPositiveColor = color;
  }

  public void setPositiveDialogListener(AlertDialogFragment.PositiveAlertDialogListener l) {
    pListener = l;
  }

  public void setNegativeDialogListener(AlertDialogFragment.NegativeAlertDialogListener l) {
    nListener = l;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // Use the Builder class for convenient dialog construction
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

    builder.setTitle(String.format(getContext().getString(R.string.dialog_change_variable_title), variableName));
    builder.setView(R.layout.dialog_edit_variables);
    builder.setPositiveButton(mButtonPositiveText, positiveListener);
    // Without negative text the dialog has only the positive button.
    if (mButtonNegativeText != null) {
      builder.setNegativeButton(mButtonNegativeText, negativeListener);
    }
    builder.setCancelable(false);
    // Create the AlertDialog object and return it
    final AlertDialog dialog = builder.create();
    // getButton returns the buttons only after the dialog is shown, so colors and the initial
    // value are applied here rather than on the builder.
    dialog.setOnShowListener((dialogInterface) -> {
      if (mButtonNegativeColor != null) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(mButtonNegativeColor));
      }
      if (mButtonPositiveColor != null) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(mButtonPositiveColor));
      }

      ((EditText) ((AlertDialog) dialogInterface).findViewById(R.id.variable_value_edit_text)).setText(variableValue);
    });

    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  /**
   * Field initializers run at construction, so both listeners exist before onCreateDialog or the
   * button-text setters pass them on.
   */
  private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (pListener != null) {
        pListener.onPositiveAlertDialog();
      }
      // Dismisses after the callback, so the listener runs while the dialog is still open.
      dialog.dismiss();
    }
  };

  private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (nListener != null) {
        nListener.onNegativeAlertDialog();
      }
      dialog.dismiss();
    }
  };

  public interface PositiveAlertDialogListener {
    void onPositiveAlertDialog();
  }

  public interface NegativeAlertDialogListener {
    void onNegativeAlertDialog();
  }
}
