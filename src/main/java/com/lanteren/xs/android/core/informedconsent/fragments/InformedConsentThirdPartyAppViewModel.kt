/*
 * Tracks whether a described third-party app is installed, opens its installation through the
 * repository, and builds the intent that launches it with its initial data. The two Compose state
 * fields are meant for the UI to observe.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.informedconsent.repository.ThirdPartyAppInstallationRepository
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.serialization.json.Json

class InformedConsentThirdPartyAppViewModel(
    val thirdPartyAppDescription: ThirdPartyDescription<*>,
    private val thirdPartyAppInstallationRepository: ThirdPartyAppInstallationRepository,
) : ViewModel() {
    /**
     * Queried once when the view model is created; it changes only if this state or its value is
     * reassigned, for example with a fresh isPackageInstalled() result.
     */
    var isInstalled = mutableStateOf(isPackageInstalled())
    /**
     * Starts false, and nothing in this class sets it.
     */
    val hasPermissions = mutableStateOf(false)

    fun isPackageInstalled() = thirdPartyAppInstallationRepository.isPackageInstalled(thirdPartyAppDescription.thirdPartyPackageName)

    fun showInstallAppScreen() {
        thirdPartyAppInstallationRepository.installApp(thirdPartyAppDescription.thirdPartyPackageName)
    }

    fun getPermissionIntent(): Intent =
        Intent(Intent.ACTION_SEND).apply {
            // Targets an explicit component: package "a.b" with activity "Main" gives class name
            // "a.b.Main".
            setClassName(
                thirdPartyAppDescription.thirdPartyPackageName,
                "${thirdPartyAppDescription.thirdPartyPackageName}.${thirdPartyAppDescription.thirdPartyActivityName}",
            )
            // The initial data travels as a JSON string under the extra key "Data".
            putExtra(
                "Data",
                Json.encodeToString(ThirdPartyInitialData.serializer(), thirdPartyAppDescription.thirdPartyInitialData)
            )
        }
}
