/*
 * Wraps the sensor's clock at seconds resolution; the date is decoded from the bytes once, when
 * the object is made. The one-argument constructor stamps arrival and sample time with the current
 * time. All instances share one characteristic built with a 4-byte value size.
 */
package com.lanteren.xs.android.core.bluetooth.data

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.CurrentTime
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.xs.android.core.utils.CalendarUtil
import java.util.Date

/** The sensor's clock (CURRENT_TIME, whole seconds) as read or written. */
class CurrentTimeData(arivalTime: Long, sampleTime: Long, periodLength: Int, bytes: ByteArray) :
    AbstractData(arivalTime, sampleTime, periodLength) {

    constructor(bytes: ByteArray) : this(CalendarUtil.getCurrentTimeInMillis(), CalendarUtil.getCurrentTimeInMillis(), 0, bytes)

    val date: Date = CurrentTime(bytes).currentTime

    override fun getCharacteristic() = CHARACTERISTIC

    companion object {
        private val CHARACTERISTIC = asBufferedCharacteristic(LanterenCharacteristics.CURRENT_TIME, 4)
    }
}
