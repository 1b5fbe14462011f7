/*
 * Hosts the informed-consent flow in a navigation graph and shares one
 * InformedConsentContract.View implementation with three presenters: the main
 * InformedConsentPresenter and the presenters for sensor coupling and third-party app
 * descriptions. The accept button asks the main presenter to advance from the current destination.
 * The back callback first steps a sub-presenter back when one of its fragments is showing, then
 * pops the back stack or finishes. The current algorithm id and third-party description are saved
 * to and restored from the instance state.
 */
package com.lanteren.xs.android.core.informedconsent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.ActivityInformedConsentHostBinding
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentContract
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentLanterenFragmentArgs
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentSignatureFragment
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentCoupleSensorsPresenter
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentPresenter
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentThirdPartyAppPresenter
import com.lanteren.xs.android.core.informedconsent.views.InformedConsentCoupleSensorsView
import com.lanteren.xs.android.core.informedconsent.views.InformedConsentThirdPartyAppView
import com.lanteren.xs.android.core.utils.DeviceInfoUtil
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class InformedConsentActivity : AppCompatActivity(), InformedConsentActivityInterface, KoinComponent {
    /**
     * LazyThreadSafetyMode.NONE skips synchronization, and the first access is setContentView in
     * onCreate.
     */
    private val binding: ActivityInformedConsentHostBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityInformedConsentHostBinding.inflate(layoutInflater)
    }

    /**
     * Navigation looks up the nav controller on each call instead of relying on the lateinit
     * navController field.
     */
    private val informedConsentView = object : InformedConsentContract.View {
        override fun navigateTo(navDirections: NavDirections) {
            Navigation.findNavController(this@InformedConsentActivity, R.id.nav_host_fragment_container)
                .navigate(navDirections)
        }

        override fun navigateTo(id: Int, args: Bundle) {
            Navigation.findNavController(this@InformedConsentActivity, R.id.nav_host_fragment_container)
                .navigate(id, args)
        }

        override fun finishAndStartSampling() {
            finish()
            lanterenXS.getInstance().startSampling()
        }

        override fun isSuspiciousDevice() = DeviceInfoUtil.isSuspiciousDevice(this@InformedConsentActivity)

        // Splits the ';'-separated "permissions" preference and drops trailing empty entries, so
        // "a;b;" gives [a, b] and an empty value gives an empty array.
        override fun getPermissions(): Array<String> =
            PreferenceManager.getDefaultSharedPreferences(baseContext)
                .getString("permissions", "")!!
                .split(";".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

        // Decodes the JSON stored under KEY_THIRD_PARTY_APP_FEATURES, using the Context supplied
        // by Koin's get() rather than this activity.
        override fun getThirdPartyApps(): List<ThirdPartyDescription<out ThirdPartyInitialData>> =
            PreferenceManager.getDefaultSharedPreferences(get<Context>()).getString(
                "KEY_THIRD_PARTY_APP_FEATURES",
                ""
            ).orEmpty()
                .let { Json.decodeFromString(it) }

        // Reads and decodes the preference again on every call.
        override fun getUsesThirdPartyApps(): Boolean = getThirdPartyApps().isNotEmpty()

        // Deliberately empty, because the presenters receive this view through their constructors.
        override fun setPresenter(presenter: InformedConsentContract.Presenter) {}
    }

    private val informedConsentSensorsView = InformedConsentCoupleSensorsView(informedConsentView)

    private val thirdPartyAppView = InformedConsentThirdPartyAppView(informedConsentView)

    /**
     * These presenters are built during property initialization, before onCreate, using DAOs from
     * the application singleton.
     */
    private val coupleSensorsPresenter = InformedConsentCoupleSensorsPresenter(
        informedConsentSensorsView,
        lanterenXS.getInstance().dbHelper.algorithmDao
    )

    /**
     * The third-party app list is read once here, at construction time.
     */
    private val thirdPartyAppPresenter =
        InformedConsentThirdPartyAppPresenter(thirdPartyAppView, informedConsentView.getThirdPartyApps())

    /**
     * The main presenter receives the other two presenters along with the signature fragment's
     * temporary and persistent paths.
     */
    private val informedConsentPresenter = InformedConsentPresenter(
        informedConsentView,
        coupleSensorsPresenter,
        thirdPartyAppPresenter,
        lanterenXS.getInstance().dbHelper.informedConsentDao,
        InformedConsentSignatureFragment.SIGNATURE_TEMP_PATH,
        InformedConsentSignatureFragment.SIGNATURE_PERSISTENT_PATH,
    )

    /**
     * The setter keeps the back callback's enabled state in step, so it may only run after
     * onCreate has assigned backPress, otherwise the lateinit access throws.
     */
    override var enableBackPress: Boolean = true
        set(value) {
            field = value
            backPress.isEnabled = value
        }

    private lateinit var backPress: OnBackPressedCallback

    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        navController = Navigation.findNavController(this, R.id.nav_host_fragment_container)

        // The start destination receives the consent HTML from the presenter as a navigation
        // argument.
        InformedConsentLanterenFragmentArgs(lanterenInformedConsentHtml = informedConsentPresenter.lanterenInformedConsentHtml)
            .let { informedConsentArgs ->
                navController.setGraph(R.navigation.informed_consent_navigation, informedConsentArgs.toBundle())
            }

        binding.informedConsentAcceptButton.setOnClickListener { triggerNavigation() }

        backPress = object : OnBackPressedCallback(enableBackPress) {
            override fun handleOnBackPressed() {
                Navigation.findNavController(this@InformedConsentActivity, R.id.nav_host_fragment_container).also {
                    // On a third-party app page, the presenter steps back to the previous
                    // description before the stack is popped.
                    if (it.currentDestination?.id == R.id.thirdPartyAppFragment
                        || it.currentDestination?.id == R.id.thirdPartyAppIndexFragment
                    ) {
                        thirdPartyAppPresenter.moveToPreviousAppDescription()
                    }
                    // On a sensor-coupling page, the coupling presenter steps back in the same
                    // way.
                    if (it.currentDestination?.id == R.id.coupleSensorsFragment
                        || it.currentDestination?.id == R.id.coupleSensorsIndexFragment
                    ) {
                        coupleSensorsPresenter.moveToPrevious()
                    }
                }
                // Any step back restores the forward arrow in place of the finish check.
                updateAcceptToFinishButton(false)
                // Pops one destination, and finishes the activity when there is nothing left to
                // pop.
                navigateBack(navController)
            }
        }

        onBackPressedDispatcher.addCallback(this, backPress)

        // Both keys are written together in onSaveInstanceState, so a bundle with "actualId" also
        // holds "actualThirdPartyApp".
        if (savedInstanceState?.containsKey("actualId") == true) {
            coupleSensorsPresenter.actualAlgorithmId = savedInstanceState.getInt("actualId")
        }

        // The third-party description is restored under the same "actualId" check, and a null or
        // empty string leaves the presenter's value unchanged.
        if (savedInstanceState?.containsKey("actualId") == true) {
            val actualThirdAppDescription = savedInstanceState.getString("actualThirdPartyApp")

            if (!actualThirdAppDescription.isNullOrEmpty()) {
                thirdPartyAppPresenter.actualAppDescription =
                    Json.decodeFromString<ThirdPartyDescription<ThirdPartyInitialData>?>(
                        actualThirdAppDescription,
                    )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards results to the first fragment in the nav host's child fragment manager.
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container)?.let { fragment ->
            val childFragmentManager = fragment.childFragmentManager
            childFragmentManager?.fragments?.let { fragments ->
                fragments[0]?.onActivityResult(
                    requestCode,
                    resultCode,
                    data,
                )
            }
        }
    }

    private fun navigateBack(navController: NavController) {
        if (!navController.popBackStack()) {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == android.R.id.home) {
            // Up goes through the back dispatcher, so it takes the same path as the system back
            // key.
            onBackPressed()
            true
        } else
            super.onOptionsItemSelected(item)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the sub-presenters' positions, with the app description stored as JSON, so a
        // recreated activity resumes on the same page.
        outState.putInt("actualId", coupleSensorsPresenter.actualAlgorithmId)
        outState.putString(
            "actualThirdPartyApp",
            Json.encodeToString(thirdPartyAppPresenter.actualAppDescription)
        )
    }

    override fun updateAcceptToFinishButton(showFinish: Boolean) {
        // Shows a check icon for the final step and a forward arrow otherwise.
        val resId = if (showFinish) {
            R.drawable.ic_check
        } else R.drawable.ic_arrow_forward

        binding.informedConsentAcceptButton.setImageResource(resId)
    }

    /**
     * Passes the flag straight to the main presenter.
     */
    fun setShouldSkipSensorCoupling(shouldSkipSensorCoupling: Boolean) {
        informedConsentPresenter.setShouldSkipSensorCoupling(shouldSkipSensorCoupling)
    }

    /**
     * Forwards to setShouldSkipDeviceInformation, even though the parameter is named
     * shouldSkipSensorCoupling.
     */
    fun setShouldSkipDeviceInformation(shouldSkipSensorCoupling: Boolean) {
        informedConsentPresenter.setShouldSkipDeviceInformation(shouldSkipSensorCoupling)
    }

    override fun triggerNavigation() {
        // Does nothing when the graph has no current destination.
        navController.currentDestination?.let { currentDestination -> informedConsentPresenter.triggerNavigation(currentDestination.id) }
    }
}
