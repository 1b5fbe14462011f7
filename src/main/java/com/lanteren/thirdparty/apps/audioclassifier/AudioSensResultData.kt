/*
 * Carries one serializable audio classification result for a session: per-class scores, class
 * encodings, cosine similarities, a VAD score and system and sample timestamps.
 */
package com.lanteren.thirdparty.apps.audioclassifier

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization builds the serializer from these constructor properties, so all eight are
 * encoded.
 */
@Serializable
data class AudioSensResultData(
    val sessionId:String,
    val classifierScore:FloatArray,
    val classEncoding:IntArray,
    val cosineSimilarities:FloatArray,
    val vadScore:Double,
    val timeStampSystemMs:Long,
    val timeStampSamplesMs:Long,
    val stopTimeStampSamplesMs:Long
) {
    // Array properties are compared and hashed by content
    override fun equals(other:Any?):Boolean {
        if (this === other) return true
        // A null other fails here, because other?.javaClass is null, and the class match makes the
        // cast below safe.
        if (javaClass != other?.javaClass) return false

        other as AudioSensResultData

        // The primitive fields are checked first, so most mismatches return before the string and
        // array scans.
        if (vadScore != other.vadScore) return false
        if (timeStampSystemMs != other.timeStampSystemMs) return false
        if (timeStampSamplesMs != other.timeStampSamplesMs) return false
        if (stopTimeStampSamplesMs != other.stopTimeStampSamplesMs) return false
        if (sessionId != other.sessionId) return false
        if (!classifierScore.contentEquals(other.classifierScore)) return false
        if (!classEncoding.contentEquals(other.classEncoding)) return false
        if (!cosineSimilarities.contentEquals(other.cosineSimilarities)) return false

        return true
    }

    override fun hashCode():Int {
        // Combines the same eight fields that equals checks, so equal results always hash equally.
        var result = vadScore.hashCode()
        result = 31 * result + timeStampSystemMs.hashCode()
        result = 31 * result + timeStampSamplesMs.hashCode()
        result = 31 * result + stopTimeStampSamplesMs.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + classifierScore.contentHashCode()
        result = 31 * result + classEncoding.contentHashCode()
        result = 31 * result + cosineSimilarities.contentHashCode()
        return result
    }
}
