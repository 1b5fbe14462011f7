/*
 * Turns a UUID-keyed map of sensor data points into sorted display rows and decides which data
 * classes count as internal. convertDataFromUuidHashMapToSensorValueList drops internal points
 * through isInternalDatapoint, which calls isInternal, which checks the flavor's class list from
 * getInternalClassList. It formats each remaining value with getStringValueFromAbstractData and
 * adds one row with the newest arrival time. The date formatter is a single instance held by the
 * object and reused on every call.
 */
package com.lanteren.xs.android.core.utils

import com.lanteren.movisensgattlib.attributes.BatteryLevelData
import com.lanteren.movisensgattlib.attributes.BodyPositionData
import com.lanteren.movisensgattlib.attributes.EdaSclMeanData
import com.lanteren.movisensgattlib.attributes.HrMeanData
import com.lanteren.movisensgattlib.attributes.HrvIsValidData
import com.lanteren.movisensgattlib.attributes.MetLevelData
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData
import com.lanteren.movisensgattlib.attributes.RmssdData
import com.lanteren.movisensgattlib.attributes.StepsData
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered
import com.lanteren.xs.android.core.bluetooth.data.CurrentTimeData
import com.lanteren.xs.android.core.bluetooth.data.CurrentTimeMsData
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData
import com.lanteren.xs.android.core.bluetooth.data.SaveEnergyData
import com.lanteren.xs.android.core.ui.expandableview.adapter.SensorValueAdapter
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlin.reflect.KClass

object AbstractDataUtil {
    /**
     * Minute precision with a fixed US locale, so seconds are dropped and digits are not
     * localized.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

    @JvmStatic
    fun convertDataFromUuidHashMapToSensorValueList(uuidAbstractDataHashMap: HashMap<UUID, AbstractData>): List<SensorValueAdapter.SensorValue> {
        val returnList = ArrayList<SensorValueAdapter.SensorValue>()
        if (uuidAbstractDataHashMap.isEmpty()) {
            // An empty map yields only this one "no data" row of type 1, with no last-message-time
            // row.
            returnList.add(SensorValueAdapter.SensorValue(1, R.string.no_data, ""))
            return returnList
        }
        // Starts at zero, so the first positive arrival time replaces it; if every point is
        // filtered out, the time row formats epoch zero.
        var lastMessage = 0L


       // Battery level (buffered or read once) is dropped here even if a flavor would not count it as internal.
       uuidAbstractDataHashMap.values.filter { !it.isInternalDatapoint() }.filter { it !is BatteryLevelData && it !is BatteryLevelDataNonBuffered }.forEach {

            val arivalTime = it.getArivalTime()
            if (arivalTime > lastMessage) {
                lastMessage = arivalTime
            }
            // Types not listed in getStringValueFromAbstractData come back as an empty string, but
            // they still get a row.
            val value = getStringValueFromAbstractData(it) // get the value as string
            // Removes every "BUFFERED" substring from the characteristic name, so a name like
            // XBUFFERED is shown as X.
            returnList.add(SensorValueAdapter.SensorValue(2, it.characteristic.name.replace("BUFFERED", ""), value))
        }

        returnList.add(SensorValueAdapter.SensorValue(1, R.string.last_message_time, simpleDateFormat.format(lastMessage)))
        // Rows are ordered by SensorValue's own comparison, so the position of the type-1 rows
        // depends on that ordering.
        returnList.sort()
        return returnList
    }

    private fun getInternalClassList(flavor: String): List<KClass<*>> {
        // Only the exact string "indicate" leaves battery data out; "play" or any other string
        // adds BatteryLevelData.
        val isIndicateFlavor = flavor == "indicate"

        val classList = mutableListOf(
            MeasurementEnabledData::class, SaveEnergyData::class, CurrentTimeData::class, CurrentTimeMsData::class)
        if (!isIndicateFlavor) {
            classList.add(BatteryLevelData::class)
        }
        return classList
    }

    fun getStringValueFromAbstractData(abstractData: AbstractData?): String {
        return when (abstractData) {
            is MovementAccelerationData -> "${abstractData.movementAcceleration}" // Movement Acceleration
            is StepsData -> "${abstractData.steps}" // Steps
            is HrMeanData -> "${abstractData.hrMean}"
            is MetLevelData -> { // MetLevel
                // The four levels are joined with spaces in this fixed order, e.g. 10, 20, 5, 1
                // gives "10 20 5 1".
                val sedentary = abstractData.sedentary
                val light = abstractData.light
                val moderate = abstractData.moderate
                val vigorous = abstractData.vigorous
                "$sedentary $light $moderate $vigorous"
            }
            is RmssdData -> "${abstractData.rmssd}" // rMSSD
            is EdaSclMeanData -> "${abstractData.edaSclMean}"
            is BodyPositionData -> abstractData.bodyPosition.toString()
            is HrvIsValidData -> "${abstractData.hrvIsValid}"
            else -> ""
        }
    }

    fun isInternal(abstractData: AbstractData, flavor: String): Boolean {
        // Compares exact runtime classes, so a subclass of a listed type does not count as
        // internal.
        return abstractData::class in getInternalClassList(flavor)
    }
}
