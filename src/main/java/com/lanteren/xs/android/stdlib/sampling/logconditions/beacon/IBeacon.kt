/*
 * Serializable beacon identified by a Uuid plus major and minor Ints, which fill in
 * MajorMinorBeacon's abstract properties.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

/**
 * Data class equality compares all three fields, so two beacons with the same triple are equal.
 */
@OptIn(ExperimentalUuidApi::class)
@Serializable
data class IBeacon(
    @Serializable(with = UuidAsStringSerializer::class)
    override val uuid: Uuid,
    override val major: Int,
    override val minor: Int
) : MajorMinorBeacon()
