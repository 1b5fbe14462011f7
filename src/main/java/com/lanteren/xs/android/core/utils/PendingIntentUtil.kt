package com.lanteren.xs.android.core.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * PendingIntent factories that add FLAG_IMMUTABLE, or FLAG_MUTABLE when mutable is set (from
 * API 31 on, where one of them is required).
 */
object PendingIntentUtil {

    fun getService(context: Context, requestCode: Int, intent: Intent, flags: Int, mutable: Boolean = false): PendingIntent =
        PendingIntent.getService(context, requestCode, intent, withMutability(flags, mutable))

    fun getBroadcast(context: Context, requestCode: Int, intent: Intent, flags: Int, mutable: Boolean = false): PendingIntent =
        PendingIntent.getBroadcast(context, requestCode, intent, withMutability(flags, mutable))

    fun getActivity(context: Context, requestCode: Int, intent: Intent, flags: Int, mutable: Boolean = false): PendingIntent =
        PendingIntent.getActivity(context, requestCode, intent, withMutability(flags, mutable))

    private fun withMutability(flags: Int, mutable: Boolean): Int = when {
        mutable && AndroidVersionUtil.isEqualOrHigher(31) -> flags or PendingIntent.FLAG_MUTABLE
        mutable -> flags
        else -> flags or PendingIntent.FLAG_IMMUTABLE
    }
}
