package com.lanteren.xs.android.stdlib.sampling.conditions

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.LanterenSensorConnectionStateFlowNode
import io.reactivex.Single

@FlowNodeAnnotation(
    name = "Sensor Stopped",
    category = "Sensors",
    description = "Triggers when one of the coupled sensors stops recording.",
    visibility = Level.DEVELOPER,
    weight = "1520",
)
class LanterenSensorStoppedCondition : LanterenSensorConnectionStateFlowNode() {

    /**
     * Needs a disconnected sensor flagged stopped. This is exactly the case
     * LanterenSensorDisconnectedCondition excludes, so the two never hold together. No trigger
     * time is configurable here.
     */
    override fun conditionIsMet(sensor: LanterenSensor, connectionStateModel: ConnectionStateModel): Boolean =
        !connectionStateModel.isConnected && connectionStateModel.isStopped

    override fun delayObservable(sensor: LanterenSensor): Single<String> =
        Single.just("$sensor was stopped!")
}
