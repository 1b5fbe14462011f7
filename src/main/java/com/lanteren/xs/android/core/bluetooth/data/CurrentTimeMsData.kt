/*
 * Wraps the sensor's millisecond clock, decoded into a date once when the object is made. All time
 * stamps come from the caller, and all instances report one shared characteristic with an 8-byte
 * value size.
 */
package com.lanteren.xs.android.core.bluetooth.data

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.CurrentTimeMs
import com.lanteren.movisensgattlib.helper.AbstractData
import java.util.Date

/** The sensor's clock in milliseconds (CURRENT_TIME_MS) as written. */
class CurrentTimeMsData(arivalTime: Long, sampleTime: Long, periodLength: Int, bytes: ByteArray) :
    AbstractData(arivalTime, sampleTime, periodLength) {

    val date: Date = CurrentTimeMs(bytes).currentTimeMs

    override fun getCharacteristic() = CHARACTERISTIC

    companion object {
        private val CHARACTERISTIC = asBufferedCharacteristic(LanterenCharacteristics.CURRENT_TIME_MS, 8)
    }
}
