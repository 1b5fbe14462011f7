/*
 * Matches a coupled sensor that has lost its connection without being stopped, and returns a
 * message Single delayed by the configured trigger time.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.LanterenSensorConnectionStateFlowNode
import io.reactivex.Single

import java.util.concurrent.TimeUnit

@FlowNodeAnnotation(
    name = "Sensor Disconnected",
    category = "Sensors",
    description = "Triggers when one of the coupled sensors disconnects from the smartphone.",
    visibility = Level.DEVELOPER,
    weight = "1510",
)
class LanterenSensorDisconnectedCondition : LanterenSensorConnectionStateFlowNode() {
    @FlowNodePropertyAnnotation(
        name = "Trigger Time",
        description = "Time to trigger after connection loss (in s).",
        visibility = Level.DEVELOPER,
        defaultValue = "60",
        validation = "required:true, digits:true"
    )
    /**
     * Seconds to wait before the message is emitted; a null value falls back to 60 in
     * delayObservable.
     */
    var triggerTime: Int? = 60

    /**
     * Stopped sensors are excluded, which leaves them to LanterenSensorStoppedCondition. A paused
     * sensor that is not stopped still matches here.
     */
    override fun conditionIsMet(sensor: LanterenSensor, connectionStateModel: ConnectionStateModel): Boolean =
        !connectionStateModel.isConnected && !connectionStateModel.isStopped

    /**
     * Single.just emits at once, so the wait comes only from delay: with triggerTime 90 the
     * message appears 90 seconds after subscription, on RxJava's computation scheduler. Disposing
     * the subscription before then drops the message.
     */
    override fun delayObservable(sensor: LanterenSensor): Single<String> =
        Single.just("$sensor was disconnected!")
            .delay(triggerTime?.toLong() ?: 60L, TimeUnit.SECONDS)
}
