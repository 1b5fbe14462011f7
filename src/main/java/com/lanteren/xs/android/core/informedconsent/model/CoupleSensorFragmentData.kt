package com.lanteren.xs.android.core.informedconsent.model

/** What the couple-sensor screen shows: which controls are enabled and the check button's progress. */
data class CoupleSensorFragmentData(
    val enableCheckSensorButton: Boolean,
    val checkSensorState: Int,
    val enableAcceptButton: Boolean,
    val enableInputUI: Boolean,
)
