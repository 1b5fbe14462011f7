/*
 * Carries one serializable classifier result: session id, charge level, two timestamps, score and
 * class arrays, and an optional embedding. The equals and hashCode below replace the data class
 * defaults, which would compare the arrays by reference.
 */
package com.lanteren.thirdparty.apps.audioclassifier

import kotlinx.serialization.Serializable

@Serializable
data class AudioClassifierData(
    val sessionId: String,
    val stateOfCharge: Int,
    val timeStampSystem: Long,
    val timeStampSamples: Long,
    val scores: FloatArray,
    val classEncoding: IntArray,
    val embedding: FloatArray?
) {
    // Arrays are compared and hashed by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AudioClassifierData

        if (sessionId != other.sessionId) return false
        if (stateOfCharge != other.stateOfCharge) return false
        if (timeStampSystem != other.timeStampSystem) return false
        if (timeStampSamples != other.timeStampSamples) return false
        if (!scores.contentEquals(other.scores)) return false
        if (!classEncoding.contentEquals(other.classEncoding)) return false
        // A nullable contentEquals treats two null embeddings as equal and null versus non-null as
        // unequal.
        if (!embedding.contentEquals(other.embedding)) return false
        return true
    }

    /**
     * Stays consistent with equals by folding every field in with multiplier 31, hashing arrays by
     * their contents.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + stateOfCharge
        result = 31 * result + timeStampSystem.hashCode()
        result = 31 * result + timeStampSamples.hashCode()
        result = 31 * result + scores.contentHashCode()
        result = 31 * result + classEncoding.contentHashCode()
        // A null embedding adds 0 here, because contentHashCode returns 0 for a null array.
        result = 31 * result + embedding.contentHashCode()
        return result
    }
}
