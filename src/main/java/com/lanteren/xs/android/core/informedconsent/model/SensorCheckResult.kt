/*
 * Decides, from a Bluetooth connection model and two characteristic flags, whether a sensor
 * measurement may start.
 */
package com.lanteren.xs.android.core.informedconsent.model

import com.lanteren.xs.android.core.bluetooth.model.StartBluetoothConnectionModel

data class SensorCheckResult(private val charsWritten: Boolean, private val charsAvailable: Boolean, val connectionModel: StartBluetoothConnectionModel) {
	val measurementEnabled = connectionModel.measurementEnabled
	val dataAvailable = connectionModel.dataAvailable
	val sensorFirmware = connectionModel.firmwareString
	/**
	 * Needs at least two dot-separated parts with a numeric second part, or construction throws:
	 * "2.14.0" passes, "2.9" fails.
	 */
	val sensorFirmwareCapable = sensorFirmware.split(".")[1].toInt() >= 14
	/**
	 * Strictly above 30.0.
	 */
	val batteryLevelIsHighEnough = connectionModel.batteryLevel.level > 30.0

	fun canStart(): Boolean {
		return charsAvailable && charsWritten && !measurementEnabled && !dataAvailable && sensorFirmwareCapable && batteryLevelIsHighEnough
	}

	fun sensorStoppedAndDataAvailable(): Boolean {
		return !measurementEnabled && dataAvailable
	}
}
