package com.lanteren.xs.android.stdlib.sampling.triggers.sensor

import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor

/** A sensor with one of its connection states. */
data class SensorConnectionPair(val sensor: LanterenSensor, val connectionStateModel: ConnectionStateModel)
