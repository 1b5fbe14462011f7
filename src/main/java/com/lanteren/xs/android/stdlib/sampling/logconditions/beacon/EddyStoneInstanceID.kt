/*
 * Six-byte Eddystone instance identifier: the init check throws IllegalArgumentException for any
 * other array length, so every instance wraps exactly six bytes.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

@Serializable
class EddyStoneInstanceID(
    private val instanceId: ByteArray,
) : ByteArrayIdentifier() {

    override val byteArray: ByteArray
        get() = instanceId

    override val explicitSize: Int
        get() = 6

    init {
        require(byteArray.size == explicitSize) { "Namespace ID must be exactly $explicitSize bytes." }
    }
}
