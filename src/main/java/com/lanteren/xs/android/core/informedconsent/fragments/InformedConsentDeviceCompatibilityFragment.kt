/*
 * Shows a device-compatibility page by reading a manufacturer record stored as JSON in the default
 * shared preferences. It renders an explanation and a solution for the current device as HTML in a
 * web view, then sets the activity title and enables the accept button. The shouldFinish
 * navigation argument is passed to the hosting activity, and the cast throws ClassCastException if
 * that activity does not implement InformedConsentActivityInterface.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.gson.Gson
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.InformedConsentDeviceCompatibilityBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityInterface
import dev.doubledot.doki.api.models.DokiManufacturer
import dev.doubledot.doki.models.Device

class InformedConsentDeviceCompatibilityFragment :
  Fragment(R.layout.informed_consent_device_compatibility) {

  private val binding by viewBinding(InformedConsentDeviceCompatibilityBinding::bind)

  private val args: InformedConsentDeviceCompatibilityFragmentArgs by navArgs()

  @Suppress("DEPRECATION")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val webView = binding.webViewLayout.webViewPlaceholder
    webView.setBackgroundColor(0)// transparent background
    val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())

    // When nothing is stored under "MANUFACTURER_INFORMATION", the web view is left unloaded, but
    // the title and button steps below still run.
    val manufacturerInfo = sharedPref.getString("MANUFACTURER_INFORMATION", null)
    if (manufacturerInfo != null) {
      val manufacturer =
        Gson().fromJson(manufacturerInfo, DokiManufacturer::class.java) as
          DokiManufacturer
      val device = Device()
      // The inline style keeps images within 80% of the web view's width; manufacturer and model
      // come from Device, while explanation and user_solution come from the parsed record.
      val content =
        "<style>img{display: inline; height: auto; max-width: 80%;}</style>" +
          "<h1>${device.manufacturer} ${device.model}</h1> " +
          "<h2>Explanation</h2> ${manufacturer.explanation} " +
          "<h2>Solution</h2> ${manufacturer.user_solution}"
      webView.loadData(content, "text/html", "UTF-8")
    }
    val activity = requireActivity()
    activity.setTitle(R.string.manufacturer_page_title)

    // The block runs once the activity's lifecycle reaches at least CREATED, and the accept button
    // is looked up in the activity's layout rather than in this fragment's view.
    activity.lifecycleScope.launchWhenCreated {
      activity.findViewById<View>(R.id.informedConsentAcceptButton).apply { isEnabled = true }
      (requireActivity() as InformedConsentActivityInterface).updateAcceptToFinishButton(
        args.shouldFinish
      )
    }
  }
}
