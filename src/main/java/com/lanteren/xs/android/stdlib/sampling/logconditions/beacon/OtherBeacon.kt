/*
 * Serializable beacon variant that keeps its identifiers as a list of raw byte arrays.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

@Serializable
data class OtherBeacon(val identifierByteList: List<ByteArray>) : BeaconData()
