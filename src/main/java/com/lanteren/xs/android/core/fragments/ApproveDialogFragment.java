/*
 * Shows a yes/no alert that can't be cancelled, built from the stored title and message. Either
 * button calls answer, which passes the choice on to the listener if one is set. The base class
 * retains the instance, so what the setters stored is still there when the dialog is rebuilt after
 * a rotation.
 */
package com.lanteren.xs.android.core.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.lanteren.xs.android.core.R;

/** A yes/no question; the listener learns the answer. Title and message are kept, so they can be set before it shows. */
public class ApproveDialogFragment extends RotatableDialogFragment {
    private String mTitle;
    private String mMessage;
    private ApproveDialogListener listener;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setApproveDialogListener(ApproveDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With setCancelable(false), back and outside taps do nothing, so the only outcomes are
        // the two buttons.
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> answer(true))
                .setNegativeButton(android.R.string.no, (dialog, which) -> answer(false))
                .setCancelable(false)
                .create();
    }

    /**
     * With no listener the answer is dropped; the boolean is boxed to the Boolean the interface
     * takes.
     */
    private void answer(boolean isApproved) {
        if (listener != null) {
            listener.onApproveDialog(isApproved);
        }
    }

    public interface ApproveDialogListener {
        void onApproveDialog(Boolean isApproved);
    }
}
