package com.lanteren.xs.android.core.bluetooth.util

import com.lanteren.movisensgattlib.attributes.CurrentTime
import com.lanteren.xs.android.core.utils.CalendarUtil
import java.util.Date

/** Values as the sensor's characteristics take them. */
object Util {
    /** The phone's time for CURRENT_TIME: uint32 seconds since the epoch. */
    @JvmStatic
    fun getLocalTimeAsBytes(): ByteArray = CurrentTime(Date(CalendarUtil.getCurrentTimeInMillis())).bytes

    /** One byte, 1 for true. */
    @JvmStatic
    fun getBooleanAsBytes(value: Boolean): ByteArray = byteArrayOf(if (value) 1 else 0)
}
