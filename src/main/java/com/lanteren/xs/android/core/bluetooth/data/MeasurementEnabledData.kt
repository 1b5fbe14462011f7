/*
 * Holds the sensor's measurement-enabled flag. Every constructor ends in the primary one, and all
 * instances share one characteristic with a 1-byte value size.
 */
package com.lanteren.xs.android.core.bluetooth.data

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.xs.android.core.utils.CalendarUtil

/** Whether the sensor measures, as read, written or notified; without times it was taken now. */
class MeasurementEnabledData(arivalTime: Long, sampleTime: Long, periodLength: Int, val isMeasurementEnabled: Boolean) :
    AbstractData(arivalTime, sampleTime, periodLength) {

    /**
     * Keeps the times the caller gives and only decodes the flag from the bytes.
     */
    constructor(arivalTime: Long, sampleTime: Long, periodLength: Int, bytes: ByteArray) :
            this(arivalTime, sampleTime, periodLength, MeasurementEnabled(bytes).measurementEnabled)

    /**
     * Decodes the bytes and stamps the value with the current time as both arrival and sample
     * time, with period zero.
     */
    constructor(bytes: ByteArray) : this(MeasurementEnabled(bytes).measurementEnabled)

    constructor(measurementEnabled: Boolean) :
            this(CalendarUtil.getCurrentTimeInMillis(), CalendarUtil.getCurrentTimeInMillis(), 0, measurementEnabled)

    override fun getCharacteristic() = CHARACTERISTIC

    companion object {
        private val CHARACTERISTIC = asBufferedCharacteristic(LanterenCharacteristics.MEASUREMENT_ENABLED, 1)
    }
}
