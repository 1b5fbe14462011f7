/*
 * Builds the navigation directions that leave the issue description step, storing the description
 * under the key issueDescription for the next destination.
 */
package com.lanteren.xs.android.core.debuglog

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class DebugLogIssueDescriptionFragmentDirections private constructor() {
  private data class NextAction(
    val issueDescription: String
  ) : NavDirections {
    override val actionId: Int = R.id.next_action

    /**
     * A new Bundle is built each time arguments is read.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("issueDescription", this.issueDescription)
        return result
      }
  }

  companion object {
    fun nextAction(issueDescription: String): NavDirections = NextAction(issueDescription)
  }
}
