/*
 * Wraps a SAVE_ENERGY reply and decodes its flag once, when the object is made. Times come from
 * the caller, and all instances share one characteristic with a 1-byte value size.
 */
package com.lanteren.xs.android.core.bluetooth.data

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.SaveEnergy
import com.lanteren.movisensgattlib.helper.AbstractData

/** The SAVE_ENERGY value the sensor answered to a write. */
class SaveEnergyData(arivalTime: Long, sampleTime: Long, periodLength: Int, bytes: ByteArray) :
    AbstractData(arivalTime, sampleTime, periodLength) {

    val isSaveEnergy: Boolean = SaveEnergy(bytes).saveEnergy

    override fun getCharacteristic() = CHARACTERISTIC

    companion object {
        private val CHARACTERISTIC = asBufferedCharacteristic(LanterenCharacteristics.SAVE_ENERGY, 1)
    }
}
