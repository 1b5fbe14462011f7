/*
 * Supplies the navigation action for the consent screen's next step, as an action with no
 * arguments.
 */
package com.lanteren.xs.android.core.debuglog

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class DebugLogInformedConsentFragmentDirections private constructor() {
    companion object {
        fun nextAction(): NavDirections = ActionOnlyNavDirections(R.id.nextAction)
    }
}
