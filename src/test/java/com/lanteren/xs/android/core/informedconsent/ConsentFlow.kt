/*
 * Runs the informed-consent navigation graph with no UI: a NavHostController whose "fragment"
 * destinations are bare NavDestinations, plus the contract view that the presenters drive. It
 * forwards each navigateTo call to that controller and records the end of the flow in finished.
 * start must be called before at or args, because both read the controller's current state.
 */
package com.lanteren.xs.android.core.informedconsent

import android.content.Context
import android.os.Bundle
import androidx.navigation.NavDestination
import androidx.navigation.NavDirections
import androidx.navigation.NavHostController
import androidx.navigation.Navigator
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentContract
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription

/**
 * The informed-consent graph on a NavController whose fragment screens are bare destinations, and the view
 * that InformedConsentActivity gives its presenters, navigating that controller.
 */
class ConsentFlow(context: Context, private val apps: List<ThirdPartyDescription<out ThirdPartyInitialData>> = emptyList()) :
    InformedConsentContract.View {
    val nav = NavHostController(context).apply {
        // The graph's fragment destinations resolve to this navigator by name; its inherited
        // navigate accepts each destination, so the back stack changes while no fragment is ever
        // created.
        navigatorProvider.addNavigator("fragment", object : Navigator<NavDestination>() {
            override fun createDestination() = NavDestination("fragment")
        })
    }
    var finished = false

    fun start(html: String) = nav.setGraph(R.navigation.informed_consent_navigation, Bundle().apply {
        putString("lanterenInformedConsentHtml", html)
    })

    /**
     * Both throw until start has set the graph; args also throws for a destination with no
     * arguments.
     */
    val at get() = nav.currentDestination!!.id
    val args: Bundle get() = nav.currentBackStackEntry!!.arguments!!

    override fun navigateTo(id: Int, args: Bundle) = nav.navigate(id, args)
    override fun navigateTo(directions: NavDirections) = nav.navigate(directions)
    override fun finishAndStartSampling() { finished = true }
    override fun isSuspiciousDevice() = false
    override fun getPermissions() = arrayOf<String>()
    override fun getThirdPartyApps() = apps
    override fun getUsesThirdPartyApps() = apps.isNotEmpty()
    override fun setPresenter(presenter: InformedConsentContract.Presenter) {}
}
