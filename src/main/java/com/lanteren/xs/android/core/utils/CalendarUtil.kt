package com.lanteren.xs.android.core.utils

import android.os.SystemClock

/** The clocks the app reads, in one place. */
object CalendarUtil {
    @JvmStatic
    fun getCurrentTimeInMillis(): Long = System.currentTimeMillis()

    @JvmStatic
    fun getElapsedRealtime(): Long = SystemClock.elapsedRealtime()
}
