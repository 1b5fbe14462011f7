/*
 * Shows a modal PIN prompt that cannot be closed by touching outside. A matching entry closes it
 * and calls the optional listener, while Cancel or Back finishes the host activity. The entry is
 * compared with PinCode from the application config. A mismatch shakes the field, clears it and
 * shows a toast, and the dialog stays open.
 */
package com.lanteren.xs.android.core.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;

public class PinDialogFragment extends RotatableDialogFragment {
    private PinDialogFragmentListener listener;

    private AppCompatDialog mPinDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons are created with null listeners so they exist. The real handlers are
        // attached in onShow, because AlertDialog.getButton returns null before the dialog is
        // shown.
        AlertDialog.Builder pinDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog);
        pinDialogBuilder.setView(R.layout.pin_dialog);
        pinDialogBuilder.setTitle("Please enter study pin code.");
        pinDialogBuilder.setCancelable(false);
        pinDialogBuilder.setPositiveButton(R.string.enter, null);
        pinDialogBuilder.setNegativeButton(R.string.label_cancel, null);

        mPinDialog = pinDialogBuilder.create();
        mPinDialog.setCanceledOnTouchOutside(false);

        final InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up so the PIN can be typed at once. Both button handlers hide
        // it again before closing.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

        mPinDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                // Own click listeners replace the default ones, so a wrong PIN
                // does not close the dialog.
                final EditText pin = (EditText) mPinDialog.findViewById(R.id.pincode);

                Button exitButton = ((AlertDialog) mPinDialog)
                        .getButton(DialogInterface.BUTTON_NEGATIVE);

                exitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputManager.hideSoftInputFromWindow(pin.getWindowToken(), 0);
                        mPinDialog.dismiss();
                        // Cancel offers no way past the prompt: the host activity is closed.
                        getActivity().finish();
                    }
                });

                Button enterButton = ((AlertDialog) mPinDialog)
                        .getButton(DialogInterface.BUTTON_POSITIVE);

                enterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Exact, case-sensitive comparison with the configured PinCode.
                        if (!pin.getText().toString().equals(lanterenXS.getInstance().config.PinCode)) {

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.punch_animation);
                            pin.startAnimation(animation);
                            pin.setText("");
                            Toast.makeText(getActivity(), "Wrong PIN", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Clears the accepted PIN so it is not left in the field.
                        pin.setText("");

                        inputManager.hideSoftInputFromWindow(pin.getWindowToken(), 0);

                        mPinDialog.dismiss();

                        // The listener is optional. ControlServiceFragment shows this dialog
                        // without one, so in that case closing the dialog is the whole effect.
                        if (listener != null) {
                            listener.onAuthorized();
                        }
                    }
                });


            }
        });

        // Back is consumed and finishes the activity. Other keys return false and are handled
        // normally.
        DialogInterface.OnKeyListener dialogListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keycode, KeyEvent arg2) {
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                }
                return keycode == KeyEvent.KEYCODE_BACK;
            }
        };
        mPinDialog.setOnKeyListener(dialogListener);

        return mPinDialog;
    }


    public void setPinDialogFragmentListener(PinDialogFragmentListener listener) {
        this.listener = listener;
    }

    public interface PinDialogFragmentListener {
        void onAuthorized();
    }

}
