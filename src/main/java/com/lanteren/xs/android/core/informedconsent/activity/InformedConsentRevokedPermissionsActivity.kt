/*
 * Walks the participant back through permissions that were revoked, using the permission names and
 * a JSON list of failing third-party apps passed in the intent. The flags derived in onCreate
 * decide which stages are shown, in a fixed order: the general permission screen, then
 * accessibility, then background location, then a third-party overview followed by one dialog per
 * app. Each press of the accept button runs triggerNavigation, which reads the current destination
 * to pick the next one and to decide whether to show the finish icon. On exit the activity
 * compares the full permission state with a stored flag and broadcasts any change. It also ends
 * the process when the exact-alarm permission became granted during the flow.
 */
package com.lanteren.xs.android.core.informedconsent.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.ActivityInformedConsentNestedHostBinding
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentThirdPartyAppContract
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentPermissionFragmentArgs
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentPermissionFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentThirdPartyAppFragmentDirections
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentThirdPartyAppPresenter
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.PermissionUtil
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.koin.android.ext.android.inject
import timber.log.Timber

internal class InformedConsentRevokedPermissionsActivity : AppCompatActivity(), InformedConsentActivityInterface {
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityInformedConsentNestedHostBinding.inflate(layoutInflater)
    }

    /**
     * Stays null only before onCreate; afterwards it is the decoded list, which is empty when the
     * extra is missing.
     */
    private var thirdPartyErrorList: List<ThirdPartyDescription<out ThirdPartyInitialData>>? = null
    private var needsAccessibility = false
    private var needsBackgroundLocation = false

    private var containsScheduleExactAlarm = false
    /**
     * Snapshot taken in onCreate, compared later in finishAndRestartIfNecessary to detect a grant
     * made during this flow.
     */
    private var hasScheduleExactAlarmPermissionGranted = false

    private var permissions: Array<String>? = null
    private val permissionUtil: PermissionUtil by inject()

    private var thirdPartyAppPresenter: InformedConsentThirdPartyAppPresenter? = null

    /**
     * Set only in triggerNavigation; thirdPartyAppView.navigateTo reads it and does nothing while
     * it is still null.
     */
    private var navController: NavController? = null

    private var backPressedCallback: OnBackPressedCallback? = null

    override var enableBackPress: Boolean = true
        set(value) {
            field = value
            backPressedCallback?.isEnabled = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        permissions = intent.getStringArrayExtra("permissions")
        // A missing extra decodes from "[]", giving an empty list rather than an error.
        thirdPartyErrorList = Json.decodeFromString<List<ThirdPartyDescription<ThirdPartyInitialData>>?>(
            intent.getStringExtra("KEY_THIRD_PARTY_APPS_ERROR") ?: "[]"
        )

        // Background location only counts as a separate step on Android Q and later, even if the
        // permission is in the list.
        needsBackgroundLocation = (permissions?.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ?: false) && AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)
        // Either the custom lock permission or GET_TASKS in the array makes the accessibility
        // stage required.
        needsAccessibility = permissions?.let { "com.lanteren.xs.android.permission.LOCK_OTHER_APPS" in it || Manifest.permission.GET_TASKS in it } ?: false

        containsScheduleExactAlarm = permissions?.contains("android.permission.SCHEDULE_EXACT_ALARM") ?: false
        // The grant is checked only on Android S and later.
        if (containsScheduleExactAlarm && AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S)) {
            hasScheduleExactAlarmPermissionGranted = permissionUtil.hasExactAlarmPermission(this)
        }

        // thirdPartyAppView is a property initializer, so it already exists when the presenter
        // receives it here.
        thirdPartyAppPresenter = InformedConsentThirdPartyAppPresenter(thirdPartyAppView, thirdPartyErrorList ?: emptyList())

        // onCreate requires the "permissions" extra.
        val arguments = InformedConsentPermissionFragmentArgs(permissions!!)
        val navController = Navigation.findNavController(this, R.id.injection_nav_host_fragment)
        navController.setGraph(R.navigation.nav_graph_revoked_permissions, arguments.toBundle())

        binding.informedConsentAcceptButton.setOnClickListener {
            triggerNavigation()
        }

        // Example: with only a camera permission and no third-party errors, all three terms are
        // true and the first screen already shows the finish icon.
        val showFinish = !needsBackgroundLocation &&
            !needsAccessibility &&
            thirdPartyErrorList?.isEmpty() == true
        updateAcceptToFinishButton(showFinish)

        // The button starts disabled, so triggerNavigation cannot run until something enables it
        // again.
        binding.informedConsentAcceptButton.isEnabled = false

        val callback = object : OnBackPressedCallback(enableBackPress) {
            override fun handleOnBackPressed() {
                // Back always lands on a screen where the same "is this the last step" rule as the
                // general permission screen is applied.
                val showFinish = !needsBackgroundLocation &&
                    !needsAccessibility &&
                    thirdPartyErrorList?.isEmpty() == true
                updateAcceptToFinishButton(showFinish)
                // The presenter moves back on every back press, not only when a third-party dialog
                // is showing.
                thirdPartyAppPresenter!!.moveToPreviousAppDescription()

                // Back from the start destination ends the flow through the same exit as finishing
                // normally.
                if (!navController.popBackStack()) {
                    // if the navController cannot go back, we assume that its the first informed consent stage
                    finishAndRestartIfNecessary()
                }
            }
        }
        backPressedCallback = callback
        onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onDestroy() {
        super.onDestroy()
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The default of true means that the first run, with nothing stored and permissions still
        // missing, counts as a change and sends the broadcast.
        val gotPermissionBefore = prefs.getBoolean("KEY_PERMISSIONS_GRANTED", true)
        permissions?.also { permissions ->
            val hasAllPermissions = permissionUtil.hasPermissions(permissions, applicationContext)
            if (gotPermissionBefore != hasAllPermissions) {
                // setPackage keeps the broadcast inside this app.
                sendBroadcast(Intent("com.lanteren.xs.android.PERMISSIONS_CHANGED").setPackage(applicationContext.packageName))
            }
            // Stored every time, so the next exit compares against today's state.
            prefs.edit {
                putBoolean("KEY_PERMISSIONS_GRANTED", hasAllPermissions)
            }
        }
    }

    override fun triggerNavigation() {
        // Assigning the field here, rather than using the local from onCreate, is what lets
        // thirdPartyAppView navigate later.
        navController = Navigation.findNavController(this, R.id.injection_nav_host_fragment)
        val currentDestinationNavigation = navController!!.currentDestination

        // Any destination not listed below makes the accept button do nothing.
        when (currentDestinationNavigation?.id) {
            R.id.accessibility_permission_fragment -> {
                // From accessibility, only background location and third-party apps can still
                // follow, so accessibility no longer affects the finish icon.
                val showFinish = !needsBackgroundLocation &&
                    thirdPartyErrorList?.isEmpty() == true
                updateAcceptToFinishButton(showFinish)

                when {
                    // Navigate to background permission
                    needsBackgroundLocation -> {
                        navController!!.navigate(
                            InformedConsentPermissionFragmentDirections.actionBackgroundPermission(
                                true
                            )
                        )
                    }
                    !thirdPartyErrorList.isNullOrEmpty() -> {
                        navController!!.navigate(InformedConsentPermissionFragmentDirections.actionThirdPartyAppOverview())
                    }
                    // Finish
                    else -> {
                        finishAndRestartIfNecessary()
                    }
                }
            }
            R.id.permission_fragment -> {
                val showFinish = !needsBackgroundLocation &&
                    !needsAccessibility &&
                    thirdPartyErrorList?.isEmpty() == true
                updateAcceptToFinishButton(showFinish)

                when {
                    needsAccessibility -> {
                        // The argument is true exactly when no background-location step follows.
                        navController!!.navigate(InformedConsentPermissionFragmentDirections.actionAccessibilityPermission(!needsBackgroundLocation))
                    }
                    needsBackgroundLocation -> {
                        navController!!.navigate(InformedConsentPermissionFragmentDirections.actionBackgroundPermission(true))
                    }
                    // The order of the checks gives the fixed stage sequence: accessibility, then
                    // background location, then third-party apps, then finish.
                    !thirdPartyErrorList.isNullOrEmpty() -> {
                        navController!!.navigate(InformedConsentPermissionFragmentDirections.actionThirdPartyAppOverview())
                    }
                    // Finish
                    else -> {
                        finishAndRestartIfNecessary()
                    }
                }
            }
            R.id.background_permission_fragment -> {
                val showFinish = thirdPartyErrorList?.isEmpty() == true
                updateAcceptToFinishButton(showFinish)

                if (!thirdPartyErrorList.isNullOrEmpty()) {
                    navController!!.navigate(InformedConsentPermissionFragmentDirections.actionThirdPartyAppOverview())
                } else {
                    // Finish
                    finishAndRestartIfNecessary()
                }
            }
            R.id.third_party_app_error_dialog -> {
                // The icon is set for the dialog about to be shown: finish when the presenter has
                // no description after it.
                updateAcceptToFinishButton(!thirdPartyAppPresenter!!.hasNextAppDescription())
                if (!thirdPartyAppPresenter!!.navigateToNextAppDescription()) {
                    finishAndRestartIfNecessary()
                }
            }
            // The overview always leads to the first app dialog, so with a single failing app that
            // dialog is the last step. Example: size 1 gives the finish icon, size 3 gives the
            // next icon.
            R.id.third_party_app_error_overview -> {
                updateAcceptToFinishButton(thirdPartyErrorList!!.size == 1)
                thirdPartyAppPresenter!!.navigateToNextAppDescription()
            }
        }
    }

    /**
     * This is the View given to the third-party presenter; its navigation goes through the
     * navController field.
     */
    private val thirdPartyAppView = object : InformedConsentThirdPartyAppContract.View {
        override fun setPresenter(presenter: InformedConsentThirdPartyAppContract.Presenter) { /* no action needed*/ }

        override fun navigateTo(thirdPartyAppDescriptionInJson: String, isLastApp: Boolean) {
            // isLastApp is forwarded to the destination.
            navController?.navigate(InformedConsentThirdPartyAppFragmentDirections.actionNextApp(thirdPartyAppDescriptionInJson, isLastApp))
        }
    }

    /**
     * Shows the finish icon instead of the next icon on the accept button if [showFinish] is set.
     */
    override fun updateAcceptToFinishButton(showFinish: Boolean) {
        binding.informedConsentAcceptButton.setImageResource(
            if (showFinish) {
                R.drawable.ic_baseline_done_24
            } else {
                R.drawable.ic_chevron_right_white_24dp
            }
        )
    }

    /**
     * Ends the process only when exact alarms were requested on Android S or later, were not
     * granted at onCreate, and are granted now. Otherwise it just finishes.
     */
    private fun finishAndRestartIfNecessary() {
        if (
            containsScheduleExactAlarm &&
            AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S) &&
            !hasScheduleExactAlarmPermissionGranted
        ) {
            if (permissionUtil.hasExactAlarmPermission(this)) {
                Timber.e("Restart app because of schedule exact alarm permission was missing and is now granted.")
                // Runs before finish, so in this case finish is never reached.
                Process.killProcess(Process.myPid())
            }
        }

        finish()
    }
}
