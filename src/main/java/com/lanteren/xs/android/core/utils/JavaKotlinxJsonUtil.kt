package com.lanteren.xs.android.core.utils

import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * This Util should only be used when no other container Object has a @Serializable annotation
 */
object JavaKotlinxJsonUtil {
    /**
     * The element serializer is passed explicitly because the element type is generic. The default
     * Json settings apply, so unknown keys or malformed input throw.
     */
    fun decodeThirdPartyApps(json: String): List<ThirdPartyDescription<out ThirdPartyInitialData>> {
        // Explicitly specifying the list serializer with the element serializer
        return Json.decodeFromString<List<ThirdPartyDescription<out ThirdPartyInitialData>>>(
            ListSerializer(ThirdPartyDescription.serializer(ThirdPartyInitialData.serializer())),
            json
        )
    }

    @Suppress("UNCHECKED_CAST")
    fun encodeThirdPartyApps(apps: List<ThirdPartyDescription<out ThirdPartyInitialData>>): String =
        Json.encodeToString(ListSerializer(ThirdPartyDescription.serializer(ThirdPartyInitialData.serializer())),
            apps as List<ThirdPartyDescription<ThirdPartyInitialData>>)
}
