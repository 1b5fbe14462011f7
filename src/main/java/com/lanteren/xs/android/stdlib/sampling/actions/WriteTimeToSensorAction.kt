/*
 * Supplies the data for the base sensor-writing action: the current-time characteristic, filled
 * with the phone's current time.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import com.lanteren.movisensgattlib.attributes.CurrentTimeMs
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.bluetooth.api.WritableSensorData
import java.util.Date

@FlowNodeAnnotation(
    name = "Write Current Time to Sensor",
    description = "This action will write the current time to all connected sensors.",
    weight = "3010",
    visibility = Level.DEVELOPER,
    category = "Sensors")
class WriteTimeToSensorAction : AbstractWriteDataToSensorAction() {

    override fun getDataToWrite(): WritableSensorData {
        // The Date is created inside the lambda, so the time is read when the bytes are requested,
        // not when getDataToWrite is called.
        return WritableSensorData(CurrentTimeMs.CHARACTERISTIC, true) { CurrentTimeMs(Date()).bytes }
    }
}
