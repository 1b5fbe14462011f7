/*
 * Models a sensor's connection as either connected or disconnected, each carrying its own copy of
 * the latest data per characteristic UUID, and derives the newest battery level from that data.
 * The stopped and low-battery flags can be true only in the disconnected state.
 */
package com.lanteren.xs.android.core.bluetooth.model

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.BatteryLevelData
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered
import java.util.UUID

/**
 * The state of a sensor's connection with the last data received per characteristic UUID.
 */
sealed class ConnectionStateModel(
    val uuidAbstractDataHashMap: HashMap<UUID, AbstractData>,
    val isConnected: Boolean,
    val isStopped: Boolean,
    val isLowBattery: Boolean
) {
    /**
     * Both states copy the given map, so later changes to the caller's map leave the state
     * unchanged.
     */
    class ConnectedState(uuidAbstractDataHashMap: HashMap<UUID, AbstractData>) :
        ConnectionStateModel(HashMap(uuidAbstractDataHashMap), true, false, false)

    class DisconnectedState(uuidAbstractDataHashMap: HashMap<UUID, AbstractData>, isStopped: Boolean, isLowBattery: Boolean) :
        ConnectionStateModel(HashMap(uuidAbstractDataHashMap), false, isStopped, isLowBattery) {
        /**
         * The shorter constructors fill a missing flag with false and a missing map with an empty
         * one.
         */
        constructor() : this(HashMap(), false, false)
        constructor(uuidAbstractDataHashMap: HashMap<UUID, AbstractData>) : this(uuidAbstractDataHashMap, false, false)
        constructor(isStopped: Boolean, isLowBattery: Boolean) : this(HashMap(), isStopped, isLowBattery)
        constructor(isStopped: Boolean) : this(HashMap(), isStopped, false)
    }
}

/**
 * The newest battery level in the state, read once or buffered; NaN while none arrived.
 */
val ConnectionStateModel.batteryLevel: Double
    get() = listOfNotNull(
        uuidAbstractDataHashMap[Characteristics.BATTERY_LEVEL.uuid],
        uuidAbstractDataHashMap[LanterenCharacteristics.BATTERY_LEVEL_BUFFERED.uuid]
    ).maxByOrNull { it.sampleTime }.let {
        // A read-once level sampled at 1000 and a buffered level sampled at 2000 give the buffered
        // level. Equal sample times give the read-once level, since it is listed first. Any other
        // data type under these UUIDs gives NaN.
        when (it) {
            is BatteryLevelDataNonBuffered -> it.level
            is BatteryLevelData -> it.level
            else -> Double.NaN
        }
    }
