/*
 * Ten-byte Eddystone namespace identifier: the init check throws IllegalArgumentException for any
 * other array length, so every instance wraps exactly ten bytes.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

@Serializable
class EddyStoneNameSpaceID(
    private val namespaceId: ByteArray
) : ByteArrayIdentifier() {

    override val byteArray: ByteArray
        get() = namespaceId

    override val explicitSize: Int
        get() = 10

    init {
        require(byteArray.size == explicitSize) { "Namespace ID must be exactly $explicitSize bytes." }
    }
}
