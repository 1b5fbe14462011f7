/*
 * Matches a coupled sensor that is disconnected while its connection state flags low battery, and
 * returns a message Single that emits at once.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.LanterenSensorConnectionStateFlowNode
import io.reactivex.Single

@FlowNodeAnnotation(
    name = "Sensor Paused",
    category = "Sensors",
    description = "Triggers when one of the coupled sensors is in an paused state.",
    visibility = Level.DEVELOPER,
    weight = "1530",
)
class LanterenSensorPausedCondition : LanterenSensorConnectionStateFlowNode() {

    /**
     * Unlike the disconnected and stopped conditions, this check ignores the stopped flag, so a
     * disconnected low-battery sensor can match here and in either of those as well.
     */
    override fun conditionIsMet(sensor: LanterenSensor, connectionStateModel: ConnectionStateModel): Boolean =
        !connectionStateModel.isConnected && connectionStateModel.isLowBattery

    override fun delayObservable(sensor: LanterenSensor): Single<String> =
        Single.just("$sensor is paused!")
}
