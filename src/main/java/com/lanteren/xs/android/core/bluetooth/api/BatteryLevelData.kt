/*
 * Turns a battery level read once into non-buffered battery data, stamped now as both arrival and
 * sample time, with period length zero.
 */
package com.lanteren.xs.android.core.bluetooth.api

import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered
import com.lanteren.xs.android.core.utils.CalendarUtil

/** The battery level read now, as data for the controller. */
fun getBatteryLevelData(batteryLevel: BatteryLevel): BatteryLevelDataNonBuffered {
    val now = CalendarUtil.getCurrentTimeInMillis()
    return BatteryLevelDataNonBuffered(now, now, 0, batteryLevel.level)
}

/**
 * The JVM name keeps this extension apart from the top-level function, which would otherwise
 * compile to the same static signature.
 */
@JvmName("batteryLevelData")
fun BatteryLevel.getBatteryLevelData(): BatteryLevelDataNonBuffered = getBatteryLevelData(this)
