/*
 * Wraps a non-cancelable, indeterminate MaterialDialog for upload progress. Its title and message
 * can be set before or after it is shown. Both are stored in fields so that onCreateDialog builds
 * the dialog with the latest text, including on a rebuild. A Cancel button appears only if a
 * listener was set by the time the dialog is built.
 */
package com.lanteren.xs.android.core.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanteren.xs.android.core.R;

public class ProgressDialogFragment extends RotatableDialogFragment {
    private CancelUploadDialogListener listener;
    private String mProgressMsg = "";
    private String mTitle = "";

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    /**
     * Cancels only a showing dialog; before show or after dismissal it does nothing.
     */
    public void cancel() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().cancel();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(mTitle)
                .content(mProgressMsg)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .widgetColorRes(R.color.lanteren_primary)
                .negativeColorRes(R.color.lanteren_primary)
                .cancelable(false);

        // Fragment show only commits a transaction, so a listener set right after show, as the
        // upload button does, is in place by the time this runs.
        if (listener != null) {
            builder.negativeText(R.string.label_cancel).onNegative((materialDialog, which) -> {
                if (listener != null) {
                    listener.onCancelProgressDialog();
                }
                materialDialog.dismiss();
            });
        }

        Dialog dialog = builder.build();

        dialog.setCanceledOnTouchOutside(false);

        // Back is swallowed, so the dialog closes only through Cancel or cancel().
        DialogInterface.OnKeyListener dialogListener = (arg0, keycode, arg2) ->
                keycode == KeyEvent.KEYCODE_BACK;

        dialog.setOnKeyListener(dialogListener);

        return dialog;
    }

    public void setCancelUploadDialogListener(CancelUploadDialogListener listener) {
        this.listener = listener;

    }

    /**
     * Stores the text for later builds and updates a showing dialog at once; each progress event
     * calls this.
     */
    public void setMessage(String progressMsg) {
        this.mProgressMsg = progressMsg;
        if (getDialog() != null && getDialog().isShowing()) {
            ((MaterialDialog) getDialog()).setContent(this.mProgressMsg);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        if (getDialog() != null && getDialog().isShowing()) {
            ((MaterialDialog) getDialog()).setTitle(this.mTitle);
        }
    }

    public interface CancelUploadDialogListener {
        void onCancelProgressDialog();
    }
}
