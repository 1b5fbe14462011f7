package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

/**
 * A beacon that represents a URL advertised using the Eddystone protocol.
 *
 * @param url The URL.
 */
@Serializable
data class EddyStoneUrlBeacon(val url: String) : EddyStoneBeacon()
