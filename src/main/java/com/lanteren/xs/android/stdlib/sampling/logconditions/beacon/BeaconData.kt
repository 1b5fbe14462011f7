package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

/**
 * A beacon seen in a scan, by its standard: Eddystone, iBeacon/AltBeacon (major/minor), GAEN, or other.
 */
@Serializable
sealed class BeaconData
