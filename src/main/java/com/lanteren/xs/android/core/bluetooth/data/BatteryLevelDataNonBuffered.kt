package com.lanteren.xs.android.core.bluetooth.data

import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.smartgattlib.Characteristics

/** A battery level read once from BATTERY_LEVEL (not from the buffered battery indications). */
class BatteryLevelDataNonBuffered(arivalTime: Long, sampleTime: Long, periodLength: Int, val level: Double) :
    AbstractData(arivalTime, sampleTime, periodLength) {

    override fun getCharacteristic() = CHARACTERISTIC

    companion object {
        private val CHARACTERISTIC = asBufferedCharacteristic(Characteristics.BATTERY_LEVEL, 1)
    }
}
