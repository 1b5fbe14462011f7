/*
 * Serializable data holding a namespace ID and an instance ID, as an EddyStoneBeacon subtype.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

@Serializable
data class EddyStoneUuidBeacon(
    val nameSpaceID: EddyStoneNameSpaceID,
    val instanceId: EddyStoneInstanceID
) : EddyStoneBeacon()
