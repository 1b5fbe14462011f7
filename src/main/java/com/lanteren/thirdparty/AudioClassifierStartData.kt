/*
 * Serializable start data naming a session, a classifier Duration and an integer rate.
 */
package com.lanteren.thirdparty

import kotlinx.serialization.Serializable
import kotlin.time.Duration

@Serializable
data class AudioClassifierStartData(
    val sessionId: String,
    val classifierDuration: Duration,
    val classifierRate: Int,
) : ThirdPartyStartData
