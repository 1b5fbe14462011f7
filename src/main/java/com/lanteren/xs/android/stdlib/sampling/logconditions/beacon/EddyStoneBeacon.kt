package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

/**
 * Base class for all EddyStone beacon types
 */
@Serializable
sealed class EddyStoneBeacon : BeaconData()
