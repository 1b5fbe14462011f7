/*
 * A fieldless serializable singleton used as start data.
 */
package com.lanteren.thirdparty

import kotlinx.serialization.Serializable

@Serializable
data object AudioSensStartData : ThirdPartyStartData
