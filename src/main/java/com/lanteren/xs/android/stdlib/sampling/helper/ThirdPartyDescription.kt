package com.lanteren.xs.android.stdlib.sampling.helper

import com.lanteren.thirdparty.ThirdPartyInitialData
import kotlinx.serialization.Serializable

/**
 * A third party description has all relevant data to correctly create an intent to call a third party
 * application.
 */
@Serializable
data class ThirdPartyDescription<T : ThirdPartyInitialData>(
        val thirdPartyName: String,
        val thirdPartyDescription: String,
        val thirdPartyPackageName: String,
        val thirdPartyActivityName: String,
        val needsPermission: Boolean,
        val thirdPartyInitialData: T
)
