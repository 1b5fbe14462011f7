package com.lanteren.xs.android.core.utils

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import kotlin.properties.Delegates

/**
 * This Method is a solution to return data from a fragment to the fragment below the current fragment in the backstack
 * This is usually replaced by setFragmentResultListener, but this solution handles the listener automatically
 *
 * The listener is registered before popping the backstack and removes itself after delivering the result
 */
fun NavController.navigateBackWithResult(fragmentManager: FragmentManager, bundle: Bundle) {

    // Delegates.notNull lets the listener refer to itself so it can unregister.
    var backStackListener: FragmentManager.OnBackStackChangedListener by Delegates.notNull()

    // After the pop, the first fragment of this manager must implement NavigationResultInterface,
    // or the cast throws.
    backStackListener = FragmentManager.OnBackStackChangedListener {
        (fragmentManager.fragments.get(0) as NavigationResultInterface).onNavigationResult(bundle)

        fragmentManager.removeOnBackStackChangedListener(backStackListener)
    }

    // Registered before popBackStack so the change caused by the pop is delivered once.
    fragmentManager.addOnBackStackChangedListener(backStackListener)

    popBackStack()
}
