/*
 * Serializable beacon record that holds one rolling Uuid, as a direct BeaconData subtype.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

/**
 * The Uuid field uses UuidAsStringSerializer, and the opt-in is needed because kotlin.uuid is
 * experimental.
 */
@OptIn(ExperimentalUuidApi::class)
@Serializable
data class GAENBeacon(
    @Serializable(with = UuidAsStringSerializer::class)
    val rollingUuid: Uuid
) : BeaconData()
