package com.lanteren.xs.android.core.informedconsent.model

/** State of the sensor check on the couple-sensor screen. */
data class SensorCheckStatus(
    val checkIsRunning: Boolean,
    val checkWasSuccessful: Boolean,
    val checkIsFinished: Boolean,
)
