/*
 * Shows a consent text as HTML in a web view and moves the user to the next screen of the
 * navigation graph when the host activity's floating button is tapped.
 */
package com.lanteren.xs.android.core.debuglog

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.FragmentDebugLogInformedConsentBinding

class DebugLogInformedConsentFragment : Fragment(R.layout.fragment_debug_log_informed_consent) {
    private val binding by viewBinding(FragmentDebugLogInformedConsentBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webView = binding.debugLogsConsentWebview
        // transparent background
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.javaScriptEnabled = false
        // The consent text comes from a string resource and is passed in as HTML with UTF-8
        // encoding rather than loaded from a URL.
        webView.loadData(getString(R.string.debugLogConsent), "text/html", "UTF-8")
        // The floating button belongs to the host activity rather than this fragment's layout, so
        // it is looked up there once the activity's lifecycle has reached the created state.
        requireActivity().lifecycleScope.launchWhenCreated {
            val nextBtn =
                requireActivity().findViewById<FloatingActionButton>(R.id.fab)
            // Setting the listener replaces any listener another fragment placed on the same
            // shared button.
            nextBtn.setOnClickListener {
                findNavController().navigate(
                    DebugLogInformedConsentFragmentDirections.nextAction()
                )
            }
        }
    }
}
