/*
 * Matches a coupled sensor that is connected and reports a battery level strictly below the
 * configured threshold. It then gives the base node a message Single that emits at once.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.bluetooth.model.batteryLevel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.LanterenSensorConnectionStateFlowNode
import io.reactivex.Single

@FlowNodeAnnotation(
    name = "Sensor Battery Low",
    category = "Sensors",
    description = "Triggers when one of the coupled sensors has a low battery.",
    visibility = Level.DEVELOPER,
    weight = "1500",
)
class LanterenSensorBatteryLowCondition : LanterenSensorConnectionStateFlowNode() {

    @FlowNodePropertyAnnotation(
        name = "Battery Level",
        description = "Battery threshold.",
        visibility = Level.DEVELOPER,
        defaultValue = "30",
        validation = "required:true, digits:true"
    )
    /**
     * Threshold for the strict comparison in conditionIsMet: with 30, a level of 29 matches and 30
     * does not. It must be non-null whenever conditionIsMet runs, because it is unwrapped with !!.
     */
    var batteryLevel: Int? = 30

    override fun conditionIsMet(sensor: LanterenSensor, connectionStateModel: ConnectionStateModel): Boolean =
        connectionStateModel.isConnected &&
                connectionStateModel.batteryLevel < batteryLevel!!

    /**
     * No delay is applied here, unlike the disconnect condition.
     */
    override fun delayObservable(sensor: LanterenSensor): Single<String> =
        Single.just("$sensor has a lower battery than $batteryLevel")
}
