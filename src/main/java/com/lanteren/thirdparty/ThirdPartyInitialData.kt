/*
 * Sealed serializable base for initial data; every implementation must supply shouldReset.
 */
package com.lanteren.thirdparty

import kotlinx.serialization.Serializable

@Serializable
sealed interface ThirdPartyInitialData {
    val shouldReset: Boolean
}
