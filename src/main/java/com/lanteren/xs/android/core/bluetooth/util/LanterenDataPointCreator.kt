/*
 * Maps one decoded sensor reading to a LanterenDataPoint.Builder whose data type says what the
 * reading is and whose int or float values carry it. The builder is returned unbuilt. Readings
 * that only pass between app and sensor get a builder with the internal type and no values set.
 */
package com.lanteren.xs.android.core.bluetooth.util

import com.lanteren.movisensgattlib.attributes.BatteryLevelData
import com.lanteren.movisensgattlib.attributes.BodyPositionData
import com.lanteren.movisensgattlib.attributes.EdaSclMeanData
import com.lanteren.movisensgattlib.attributes.HrMeanData
import com.lanteren.movisensgattlib.attributes.HrvIsValidData
import com.lanteren.movisensgattlib.attributes.MetData
import com.lanteren.movisensgattlib.attributes.MetLevelData
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData
import com.lanteren.movisensgattlib.attributes.RmssdData
import com.lanteren.movisensgattlib.attributes.StepsData
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.xs.android.apiclient.data.LanterenDataPoint
import com.lanteren.xs.android.apiclient.data.model.DataType
import com.lanteren.xs.android.core.bluetooth.controller.BluetoothController
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered
import com.lanteren.xs.android.core.bluetooth.data.CurrentTimeData
import com.lanteren.xs.android.core.bluetooth.data.CurrentTimeMsData
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData
import com.lanteren.xs.android.core.bluetooth.data.SaveEnergyData

/**
 * Turns sensor data into a data point for the Unisens log. Values the app writes to the sensor and
 * battery levels get the type BluetoothController.INTERNAL; other data types throw
 * IllegalArgumentException.
 */
object LanterenDataPointCreator {

    /**
     * Each branch picks the DataType and the value kind from the reading's class, converting
     * numbers to Float for the float types. MetLevelData yields four floats in a fixed order
     * (sedentary, light, moderate, vigorous), so readers must index by that order. HrvIsValidData
     * becomes an int: hrvIsValid true gives values [1] and false gives [0]. BodyPositionData
     * stores its position's numeric value as an int. The six internal classes share one branch.
     * Any other AbstractData fails with a message naming its characteristic.
     */
    @JvmStatic
    fun createDataPoint(abstractData: AbstractData): LanterenDataPoint.Builder = when (abstractData) {
        is MovementAccelerationData -> LanterenDataPoint.Builder(DataType.MOVEMENT_ACCELERATION)
            .setFloatValues(abstractData.movementAcceleration.toFloat())
        is StepsData -> LanterenDataPoint.Builder(DataType.STEP_COUNT).setIntValues(abstractData.steps)
        is HrMeanData -> LanterenDataPoint.Builder(DataType.HEART_RATE).setFloatValues(abstractData.hrMean.toFloat())
        is MetLevelData -> LanterenDataPoint.Builder(DataType.MET_LEVEL).setFloatValues(
            abstractData.sedentary.toFloat(), abstractData.light.toFloat(),
            abstractData.moderate.toFloat(), abstractData.vigorous.toFloat()
        )
        is RmssdData -> LanterenDataPoint.Builder(DataType.RMSSD).setFloatValues(abstractData.rmssd.toFloat())
        is HrvIsValidData -> LanterenDataPoint.Builder(DataType.HRV_IS_VALID).setIntValues(if (abstractData.hrvIsValid) 1 else 0)
        is EdaSclMeanData -> LanterenDataPoint.Builder(DataType.EDA_SCL_MEAN).setFloatValues(abstractData.edaSclMean.toFloat())
        is BodyPositionData -> LanterenDataPoint.Builder(DataType.BODY_POSITION).setIntValues(abstractData.bodyPosition.value.toInt())
        is MetData -> LanterenDataPoint.Builder(DataType.MET).setFloatValues(abstractData.met.toFloat())
        is BatteryLevelData, is BatteryLevelDataNonBuffered, is MeasurementEnabledData, is SaveEnergyData,
        is CurrentTimeData, is CurrentTimeMsData -> LanterenDataPoint.Builder(BluetoothController.INTERNAL)
        else -> throw IllegalArgumentException("Data point not supported: " + abstractData.characteristic.name)
    }
}
