/*
 * Shows toasts from any thread by posting Toast creation to the main thread through ThreadUtil.
 * The resource overload resolves its string inside that posted block, and the Context extension
 * delegates to the text overload.
 */
package com.lanteren.xs.android.core.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object ToastUtil {
    fun showToast(context: Context, text: CharSequence, duration: Int) {
        ThreadUtil.runOnMainThread {
            Toast.makeText(context, text, duration).show()
        }
    }

    fun showToast(context: Context, @StringRes textId: Int, duration: Int) {
        ThreadUtil.runOnMainThread {
            Toast.makeText(context, context.getString(textId), duration).show()
        }
    }
}

fun Context.showToast(text: CharSequence, duration: Int) = ToastUtil.showToast(this, text, duration)
