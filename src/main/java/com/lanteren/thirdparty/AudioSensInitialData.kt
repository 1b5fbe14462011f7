/*
 * Serializable initial data holding a session id, two sample counts, a defaults flag and a speaker
 * training config. Equality and hashing are written out by hand over all five fields, and
 * shouldReset is fixed at false.
 */
package com.lanteren.thirdparty

import kotlinx.serialization.Serializable

@Serializable
class AudioSensInitialData(
    val sessionId: String,
    val classifierRateInSamples: Int,
    val modelInputSizeInSamples: Int,
    val useModelDefaults: Boolean,
    val speakerTrainingConfig: SpeakerTrainingConfig,
) : ThirdPartyInitialData {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as AudioSensInitialData

        // The primitive fields are compared first, while speakerTrainingConfig relies on its own
        // equals.
        if (classifierRateInSamples != other.classifierRateInSamples) return false
        if (modelInputSizeInSamples != other.modelInputSizeInSamples) return false
        if (useModelDefaults != other.useModelDefaults) return false
        if (sessionId != other.sessionId) return false
        if (speakerTrainingConfig != other.speakerTrainingConfig) return false

        return true
    }

    override val shouldReset: Boolean
        get() = false

    override fun hashCode(): Int {
        // A 31-multiplier hash over the same five fields that equals checks, so equal objects hash
        // alike, and Int overflow just wraps.
        var result = classifierRateInSamples
        result = 31 * result + modelInputSizeInSamples
        result = 31 * result + useModelDefaults.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + speakerTrainingConfig.hashCode()
        return result
    }

    /**
     * Quotes sessionId but prints the config through its own toString.
     */
    override fun toString(): String {
        return "AudioSensInitialData(" +
                "sessionId='$sessionId', " +
                "classifierRateInSamples=$classifierRateInSamples, " +
                "modelInputSizeInSamples=$modelInputSizeInSamples, " +
                "useModelDefaults=$useModelDefaults, " +
                "speakerTrainingConfig=$speakerTrainingConfig" +
                ")"
    }
}
