/*
 * Serializable settings: recording length in seconds plus two minimum score thresholds.
 */
package com.lanteren.thirdparty

import kotlinx.serialization.Serializable

@Serializable
data class SpeakerTrainingConfig(
    val recordingDurationInSeconds: Int,
    val minVADScore: Double,
    val minEmbeddingRatio: Double
) {
}
