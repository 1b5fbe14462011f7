/*
 * Reads the first stored InformedConsent row once, at construction, and answers the view's
 * questions about HTML and signature from that row. triggerNavigation is called with the id of the
 * screen that has just finished; it combines view state, the requested permissions and the answers
 * of the sensor-coupling and third-party-app presenters to pick the next screen. Two skip flags,
 * set by the view, change the device-information and sensor-coupling branches. They should be set
 * before triggerNavigation reaches those screens. When no step remains, acceptAndStart copies the
 * signature, marks consent accepted and hands off to the view.
 */
package com.lanteren.xs.android.core.informedconsent.presenter

import android.Manifest
import android.os.Build
import android.util.Log
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.database.model.InformedConsent
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentContract
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentCoupleSensorsContract
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentThirdPartyAppContract
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentAccessibilityFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentBackgroundLocationDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentCoupleSensorFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentCoupleSensorOverviewFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentDeviceCompatibilityFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentDeviceCompatibilityOverviewFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentLanterenFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentPermissionFragmentArgs
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentPermissionFragmentDirections
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.FileUtil
import java.io.File
import java.io.IOException
import java.sql.SQLException
import timber.log.Timber

/**
 * Maps each screen (its destination id) to the next consent screen. When no screen is left, acceptAndStart saves
 * consent and starts sampling.
 */
class InformedConsentPresenter(
        private val view: InformedConsentContract.View,
        private val coupleSensorsPresenter: InformedConsentCoupleSensorsContract.Presenter,
        private val thirdPartyAppPresenter: InformedConsentThirdPartyAppContract.Presenter,
        private val informedConsentDao: Dao<InformedConsent, Int>,
        private val signatureTmpPath: String,
        private val signaturePersistentPath: String
) : InformedConsentContract.Presenter {

    /**
     * Both flags start false, so nothing is skipped unless the view sets them.
     */
    private var shouldSkipDeviceInformation = false
    private var shouldSkipSensorCoupling = false

    override fun setShouldSkipDeviceInformation(shouldSkipDeviceInformation: Boolean) {
        this.shouldSkipDeviceInformation = shouldSkipDeviceInformation
    }

    override fun setShouldSkipSensorCoupling(shouldSkipSensorCoupling: Boolean) {
        this.shouldSkipSensorCoupling = shouldSkipSensorCoupling
    }
    private val informedConsent: InformedConsent?

    init {
        // Only the first row is used. A SQLException is logged and treated as an empty result,
        // which leaves informedConsent null, so the getters below fall back to empty HTML and no
        // signature.
        informedConsent = try {
            informedConsentDao.queryForAll()
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
            listOf<InformedConsent>()
        }.firstOrNull()
    }

    override fun start() {}

    override fun stop() {}

    /**
     * The when has no else branch, so an id not listed here does nothing.
     */
    override fun triggerNavigation(id: Int) {
        // True only when the view reports no third-party apps and the app presenter has no
        // description left to show.
        val noAppUsageDescription = !view.getUsesThirdPartyApps() && !thirdPartyAppPresenter.hasNextAppDescription()
        // True only when the device is not flagged suspicious and no sensor-coupling algorithm
        // remains.
        val noSpecialHandling = !view.isSuspiciousDevice() && !coupleSensorsPresenter.hasNextAlgorithm()
        // True only when background location is among the requested permissions and the OS is
        // Android Q (API 29) or newer. On older versions this step is skipped even if requested.
        val requestBackgroundLocation = Manifest.permission.ACCESS_BACKGROUND_LOCATION in view.getPermissions()
                && AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)
        // True only when neither the LOCK_OTHER_APPS permission string nor GET_TASKS is requested;
        // if either is present, the accessibility screen is shown.
        val noRequestLockApps = "com.lanteren.xs.android.permission.LOCK_OTHER_APPS" !in view.getPermissions()
                && Manifest.permission.GET_TASKS !in view.getPermissions()
        when (id) {
            // Checks run in a fixed order: background location, device information, sensor
            // coupling, third-party apps, then finish. The permission and background screens use
            // the same chain, each without the steps already behind it.
            R.id.accessibility_permission_fragment -> {
                if (requestBackgroundLocation)
                    // Example: background location requested, device not suspicious, no algorithms
                    // and no apps gives actionBackgroundPermission(true).
                    view.navigateTo(InformedConsentAccessibilityFragmentDirections.actionBackgroundPermission(noAppUsageDescription && noSpecialHandling))
                else if (view.isSuspiciousDevice())
                    view.navigateTo(InformedConsentAccessibilityFragmentDirections.actionShowDeviceInformationOverview())
                else if (coupleSensorsPresenter.hasNextAlgorithm())
                    view.navigateTo(InformedConsentAccessibilityFragmentDirections.actionCoupleSensorOverview())
                else if (view.getUsesThirdPartyApps())
                    view.navigateTo(InformedConsentAccessibilityFragmentDirections.actionThirdPartyAppOverview())
                else
                    acceptAndStart()
            }
            R.id.background_permission_fragment -> {
                if (view.isSuspiciousDevice())
                    view.navigateTo(InformedConsentBackgroundLocationDirections.actionShowDeviceInformationOverview())
                else if (coupleSensorsPresenter.hasNextAlgorithm())
                    view.navigateTo(InformedConsentBackgroundLocationDirections.actionCoupleSensorOverview())
                else if (view.getUsesThirdPartyApps())
                    view.navigateTo(InformedConsentBackgroundLocationDirections.actionThirdPartyAppOverview())
                else
                    acceptAndStart()
            }
            R.id.thirdPartyAppFragment -> {
                // navigateToNextAppDescription returns false once no description is left, and only
                // then is consent accepted.
                if (!thirdPartyAppPresenter.navigateToNextAppDescription())
                    acceptAndStart()
            }
            R.id.thirdPartyAppIndexFragment -> {
                // The return value is ignored here, so an empty list of apps leaves the user on
                // the index screen.
                thirdPartyAppPresenter.navigateToNextAppDescription()
            }
            R.id.coupleSensorsIndexFragment -> {
                // When coupling is skipped and no third-party app step follows, the sensor tables
                // are dropped before finishing.
                if (!shouldSkipSensorCoupling)
                    coupleSensorsPresenter.navigateToNextAlgorithm()
                else if (view.getUsesThirdPartyApps())
                    view.navigateTo(InformedConsentCoupleSensorOverviewFragmentDirections.actionThirdPartyAppOverview())
                else {
                    coupleSensorsPresenter.dropSensorTables()
                    acceptAndStart()
                }
            }
            R.id.coupleSensorsFragment -> {
                // navigateToNextAlgorithm is called first, and its result alone decides what
                // follows; while it returns true, nothing else happens here.
                val hasNextAlgorithm = coupleSensorsPresenter.navigateToNextAlgorithm()
                if (!hasNextAlgorithm && view.getUsesThirdPartyApps())
                    view.navigateTo(InformedConsentCoupleSensorFragmentDirections.actionThirdPartyAppOverview())
                else if (!hasNextAlgorithm)
                    acceptAndStart()
            }
            R.id.device_compatibility_overview_fragment -> {
                if (!shouldSkipDeviceInformation)
                    // The argument is true when no sensor coupling or third-party app screen
                    // follows device information.
                    view.navigateTo(InformedConsentDeviceCompatibilityOverviewFragmentDirections.actionShowDeviceInformation(!coupleSensorsPresenter.hasNextAlgorithm() && !view.getUsesThirdPartyApps()))
                else if (coupleSensorsPresenter.hasNextAlgorithm())
                    view.navigateTo(InformedConsentDeviceCompatibilityOverviewFragmentDirections.actionCoupleSensorOverview())
                else if (view.getUsesThirdPartyApps())
                    view.navigateTo(InformedConsentDeviceCompatibilityOverviewFragmentDirections.actionThirdPartyAppOverview())
                else
                    acceptAndStart()
            }
            R.id.device_compatibility_fragment -> {
                if (coupleSensorsPresenter.hasNextAlgorithm())
                    view.navigateTo(InformedConsentDeviceCompatibilityFragmentDirections.actionCoupleSensorOverview())
                else if (view.getUsesThirdPartyApps())
                    view.navigateTo(InformedConsentDeviceCompatibilityFragmentDirections.actionThirdPartyAppOverview())
                else
                    acceptAndStart()
            }
            R.id.permission_fragment -> {
                if (!noRequestLockApps)
                    // The flag is true only when nothing else follows: no app descriptions, no
                    // special handling and no background location.
                    view.navigateTo(InformedConsentPermissionFragmentDirections.actionAccessibilityPermission(noAppUsageDescription && noSpecialHandling && !requestBackgroundLocation))
                else if (requestBackgroundLocation)
                    view.navigateTo(InformedConsentPermissionFragmentDirections.actionBackgroundPermission(noAppUsageDescription && noSpecialHandling))
                else if (view.isSuspiciousDevice())
                    view.navigateTo(InformedConsentPermissionFragmentDirections.actionShowDeviceInformationOverview())
                else if (coupleSensorsPresenter.hasNextAlgorithm())
                    view.navigateTo(InformedConsentPermissionFragmentDirections.actionCoupleSensorOverview())
                else if (view.getUsesThirdPartyApps())
                    view.navigateTo(InformedConsentPermissionFragmentDirections.actionThirdPartyAppOverview())
                else
                    acceptAndStart()
            }
            R.id.study_informed_consent_fragment -> {
                // With a signature required, the signature screen comes before permissions; the
                // signature branch below then leads to permissions.
                if (isSignatureRequired())
                    view.navigateTo(InformedConsentLanterenFragmentDirections.actionSignature())
                else {
                    // The flag adds noRequestLockApps to the other three conditions, so it is true
                    // only when every later step in the chain is absent.
                    val args = InformedConsentPermissionFragmentArgs(
                            view.getPermissions(),
                            noAppUsageDescription && noSpecialHandling && !requestBackgroundLocation && noRequestLockApps)
                    view.navigateTo(
                            id = InformedConsentLanterenFragmentDirections.actionPermissions().actionId,
                            args = args.toBundle()
                    )
                }
            }
            R.id.lanteren_informed_consent_fragment -> {
                // A non-empty study HTML shows the study-defined consent screen first; an empty
                // value or a missing row skips straight to the signature or permissions.
                if (getInformedConsentStudyHtmlValue().isNotEmpty())
                    view.navigateTo(InformedConsentLanterenFragmentDirections.actionConfiguredInformedConsent(getInformedConsentStudyHtmlValue()))
                else if (isSignatureRequired())
                    view.navigateTo(InformedConsentLanterenFragmentDirections.actionSignature())
                else {
                    val args = InformedConsentPermissionFragmentArgs(
                            view.getPermissions(),
                            noAppUsageDescription && noSpecialHandling && !requestBackgroundLocation && noRequestLockApps)
                    view.navigateTo(
                            id = InformedConsentLanterenFragmentDirections.actionPermissions().actionId,
                            args = args.toBundle()
                    )
                }
            }
            R.id.signature_fragment -> {
                // After the signature, the flow always goes to the permissions screen, with the
                // same flag as above.
                val args = InformedConsentPermissionFragmentArgs(
                        view.getPermissions(),
                        noAppUsageDescription && noSpecialHandling && !requestBackgroundLocation && noRequestLockApps)
                view.navigateTo(
                        id = InformedConsentLanterenFragmentDirections.actionPermissions().actionId,
                        args = args.toBundle()
                )
            }
        }
    }

    override fun getInformedConsentStudyHtmlValue(): String {
        // An empty string stands for "no study consent" and is what the branch above tests with
        // isNotEmpty.
        return informedConsent?.studyHtmlValue ?: ""
    }

    override val lanterenInformedConsentHtml: String
        get() = informedConsent?.appHtmlValue ?: ""

    override fun isSignatureRequired(): Boolean {
        return informedConsent?.signatureRequired ?: false
    }

    override fun acceptInformedConsent() {
        // Does nothing when no row was loaded. A SQLException from createOrUpdate is not caught
        // here and reaches the caller.
        informedConsent?.apply {
            accepted = true
            informedConsentDao.createOrUpdate(this)
        }
    }

    /**
     * The signature is copied before consent is saved, and the view is only told to start sampling
     * after both steps.
     */
    private fun acceptAndStart() {
        copySignatureAndDeleteTemp()
        acceptInformedConsent()
        view.finishAndStartSampling()
    }

    override fun copySignatureAndDeleteTemp() {
        // The copy runs only when the stored consent requires a signature. An IOException from the
        // copy is logged and skips the delete, so the temporary file stays.
        if (isSignatureRequired()) {
            try {
                FileUtil.copyfile(signatureTmpPath, signaturePersistentPath)
                File(signatureTmpPath).delete()
            } catch (e: IOException) {
                Timber.log(Log.ERROR, e)
            }
        }
    }
}
