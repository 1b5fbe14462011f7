/*
 * Serializable, fieldless initial data whose shouldReset is fixed at false.
 */
package com.lanteren.thirdparty

import kotlinx.serialization.Serializable

@Serializable
class AudioClassifierInitialData : ThirdPartyInitialData {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AudioClassifierInitialData

        // Both sides are always false, so any two instances of this class are equal.
        return shouldReset == other.shouldReset
    }

    override val shouldReset: Boolean
        get() = false

    override fun hashCode(): Int = shouldReset.hashCode()
}
