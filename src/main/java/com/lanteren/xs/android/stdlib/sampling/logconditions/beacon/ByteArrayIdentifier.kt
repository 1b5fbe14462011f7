/*
 * Gives the sealed identifier types equality, hashing and hex text based on the contents of their
 * byte arrays, so two instances holding the same bytes match.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

@Serializable
sealed class ByteArrayIdentifier {
    abstract val byteArray: ByteArray
    abstract val explicitSize: Int

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes keeps identifiers of different subtypes unequal even when
        // their bytes are identical.
        if (javaClass != other?.javaClass) return false

        other as ByteArrayIdentifier

        return byteArray.contentEquals(other.byteArray)
    }

    override fun hashCode(): Int {
        return byteArray.contentHashCode()
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String {
        return "0x" + byteArray.toHexString()
    }
}
