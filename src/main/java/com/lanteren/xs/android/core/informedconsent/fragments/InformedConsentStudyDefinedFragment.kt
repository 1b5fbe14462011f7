/*
 * Shows a study's informed consent HTML in a web view, taking the HTML from navigation arguments
 * and reaching its views through a view binding. When the view is created it sets the web view's
 * margins and transparent background, loads the HTML, sets the activity title and enables the
 * activity's accept button.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.WebviewBinding
import com.rey.material.util.ThemeUtil
import by.kirich1409.viewbindingdelegate.viewBinding

class InformedConsentStudyDefinedFragment : Fragment(R.layout.webview) {

    private val args: InformedConsentStudyDefinedFragmentArgs by navArgs()
    private val binding by viewBinding(WebviewBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The study's informed consent is shown from the HTML string passed in the navigation arguments.
        binding.webViewPlaceholder.apply {
            // The cast needs the web view's parent to be a RelativeLayout, otherwise it throws
            // ClassCastException; margins are then set on this existing params object.
            val relativeLayoutParams = layoutParams as RelativeLayout.LayoutParams
            // Left, top and right margins are 16dp, and the bottom margin is 96dp (16 + 80); each
            // is converted to pixels for the device's screen density.
            relativeLayoutParams.setMargins(
                ThemeUtil.dpToPx(requireContext(), 16),
                ThemeUtil.dpToPx(requireContext(), 16),
                ThemeUtil.dpToPx(requireContext(), 16),
                ThemeUtil.dpToPx(requireContext(), 16 + 80)
            )
            setBackgroundColor(Color.TRANSPARENT)

            loadData(args.studyInformedConsentHtml, "text/html", "UTF-8")
        }

        requireActivity().let {
            it.setTitle(R.string.informed_consent_study)
            // The accept button belongs to the activity layout rather than this fragment, so it is
            // looked up there; the block runs once the activity's lifecycle has reached CREATED.
            it.lifecycleScope.launchWhenCreated {
                requireActivity().findViewById<View>(R.id.informedConsentAcceptButton).isEnabled = true
            }
        }
    }
}
