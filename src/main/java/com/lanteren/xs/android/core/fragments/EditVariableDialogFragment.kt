/*
 * Shows a non-cancelable-by-back alert whose message is the edit_variable_string template filled
 * with variableName, plus an EditText filled with variableValue. Both properties can be set before
 * the dialog exists, in which case onCreateDialog and the show listener apply them. They can also
 * be set while it is showing, in which case the setters write straight into the live views. The OK
 * button passes the dialog to positiveDialogListener and then dismisses it, so any caller that
 * needs the typed text must read it from that dialog inside the callback.
 */
package com.lanteren.xs.android.core.fragments

import com.lanteren.xs.android.core.R
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

class EditVariableDialogFragment : RotatableDialogFragment() {
    var positiveDialogListener: ((DialogInterface) -> Unit)? = null

    var variableName: String? = null
        set(value) {
            field = value
            // Only a showing dialog has views to update; otherwise only the field changes and the
            // next onCreateDialog uses it.
            dialog?.let {
                if (it.isShowing) {
                    val msg = String.format(requireContext().getString(R.string.edit_variable_string), value)
                    (it.findViewById<View>(android.R.id.message) as TextView).text = msg
                }
            }
        }

    var variableValue: String? = null
        set(value) {
            field = value
            dialog?.let {
                if (it.isShowing) {
                    (it.findViewById<View>(R.id.edit_variable_text) as EditText).setText(value)
                }
            }
        }

    /**
     * The callback runs before dismiss, so the EditText is still reachable through the dialog it
     * receives.
     */
    private val positiveListener = DialogInterface.OnClickListener { dialog, _ ->
        positiveDialogListener?.invoke(dialog)
        dialog.dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val msg = String.format(requireContext().getString(R.string.edit_variable_string), variableName)

        val builder = AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
        builder.setMessage(msg)

        builder.setView(R.layout.dialog_edit_variable)

        builder.setPositiveButton(requireContext().getString(R.string.ok_button), positiveListener)

        builder.setCancelable(false)

        val dialog = builder.create()

        // The custom view is inflated only when the dialog is shown, so the stored value is
        // written on show rather than at build time.
        dialog.setOnShowListener { dialogInterface ->
            (dialogInterface as AlertDialog).findViewById<EditText>(R.id.edit_variable_text)!!.setText(variableValue)
        }

        // A touch outside closes the dialog without running positiveListener.
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }
}
