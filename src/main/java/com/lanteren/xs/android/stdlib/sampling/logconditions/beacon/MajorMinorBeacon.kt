/*
 * Sealed serializable base for beacons keyed by a Uuid, a major and a minor value.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

/**
 * Because the class is sealed, kotlinx.serialization can encode it polymorphically across its
 * subclasses.
 */
@OptIn(ExperimentalUuidApi::class)
@Serializable
sealed class MajorMinorBeacon : BeaconData() {
    /**
     * Each subclass must override all three properties.
     */
    abstract val uuid: Uuid
    abstract val major: Int
    abstract val minor: Int
}
