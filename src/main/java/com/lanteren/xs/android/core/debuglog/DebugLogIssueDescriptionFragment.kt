/*
 * Collects a free-text issue description and passes it to the next screen as a navigation
 * argument. The host activity's shared floating button starts disabled and is enabled only while
 * the text is longer than the minimum. Tapping it navigates with the text shown at that moment.
 */
package com.lanteren.xs.android.core.debuglog

import android.os.Bundle
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.FragmentDebugLogIssueDescriptionBinding

/**
 * More than this many characters are needed, so 10 characters leave the button disabled and 11
 * enable it.
 */
private const val MIN_CHARACTERS = 10
class DebugLogIssueDescriptionFragment : Fragment(R.layout.fragment_debug_log_issue_description) {
    private val binding by viewBinding(FragmentDebugLogIssueDescriptionBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().lifecycleScope.launchWhenCreated {
            with(binding) {
                val navigateButton =
                    requireActivity().findViewById<FloatingActionButton>(R.id.fab)
                // Starts disabled so the screen cannot be left before any text has been typed.
                navigateButton.isEnabled = false;
                sendDebugLogIssueDescriptionField.doAfterTextChanged {
                    if (it != null) {
                        navigateButton.isEnabled = (it.length > MIN_CHARACTERS)
                    }
                }
                navigateButton.setOnClickListener {
                    // The field is read at tap time, so the argument matches the text on screen.
                    val issueDescription = sendDebugLogIssueDescriptionField.text.toString()
                    findNavController().navigate(
                        DebugLogIssueDescriptionFragmentDirections.nextAction(issueDescription)
                    )
                }
            }
        }
    }
}
