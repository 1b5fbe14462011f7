/*
 * Builds a non-cancelable AlertDialog from field values. Button texts, colors and listeners set
 * after the dialog is built are read again only at the next onCreateDialog. The one exception is
 * colors set before the dialog first shows. Both buttons go through handlers that call the
 * optional listener and then dismiss the dialog.
 */
package com.lanteren.xs.android.core.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.lanteren.xs.android.core.R;

/**
 * A title and a message with a positive and an optional negative button. Texts, colors and
 * listeners are kept in fields, so the setters work before the dialog exists; title and message
 * also update a showing dialog.
 */
public class AlertDialogFragment extends RotatableDialogFragment {
    private String mTitle;
    private String mMessage;
    private String mButtonPositiveText = "OK";
    /**
     * A null text leaves the negative button out of the dialog; setting a text adds it at the next
     * build.
     */
    private String mButtonNegativeText = null;
    /**
     * These are color resource ids, resolved with getColor when the dialog shows. Null keeps the
     * theme's button color.
     */
    private Integer mButtonNegativeColor = null;
    private Integer mButtonPositiveColor = null;
    private NegativeAlertDialogListener nListener;
    private PositiveAlertDialogListener pListener;

    public void setTitle(String title) {
        mTitle = title;
        if (getDialog() != null) {
            getDialog().setTitle(title);
        }
    }

    public void setMessage(String message) {
        mMessage = message;
        // The cast depends on onCreateDialog returning an AlertDialog.
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).setMessage(message);
        }
    }

    public void setPositiveButtonText(String buttonTitle) {
        mButtonPositiveText = buttonTitle;
    }

    public void setNegativeButtonText(String buttonTitle) {
        mButtonNegativeText = buttonTitle;
    }

    public void setNegativeColor(Integer color) {
        mButtonNegativeColor = color;
    }

    public void setPositiveColor(Integer color) {
        mButtonPositiveColor = color;
    }

    public void setPositiveDialogListener(PositiveAlertDialogListener l) {
        pListener = l;
    }

    public void setNegativeDialogListener(NegativeAlertDialogListener l) {
        nListener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(mTitle);
        builder.setMessage(mMessage);
        builder.setPositiveButton(mButtonPositiveText, positiveListener);
        if (mButtonNegativeText != null) {
            builder.setNegativeButton(mButtonNegativeText, negativeListener);
        }
        // The dialog ignores both back presses and outside touches (next to
        // setCanceledOnTouchOutside), so the user leaves it through a button.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // The colors are read when the dialog shows, so a color set after create but before show
        // still applies. requireContext throws if the fragment is detached at that moment.
        dialog.setOnShowListener((dialogInterface) -> {
            if (mButtonNegativeColor != null && dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(requireContext().getColor(mButtonNegativeColor));
            }
            if (mButtonPositiveColor != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(requireContext().getColor(mButtonPositiveColor));
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Field initializers run before onCreateDialog, so these handlers exist when the builder takes
     * them. The listeners are read at click time, so one set after the dialog is built still
     * receives the click.
     */
    private final DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
        if (pListener != null) {
            pListener.onPositiveAlertDialog();
        }
        // Dismissal comes after the callback, so the listener runs while the dialog is still
        // showing.
        dialog.dismiss();
    };

    private final DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
        if (nListener != null) {
            nListener.onNegativeAlertDialog();
        }
        dialog.dismiss();
    };

    public interface PositiveAlertDialogListener {
        void onPositiveAlertDialog();
    }

    public interface NegativeAlertDialogListener {
        void onNegativeAlertDialog();
    }
}
