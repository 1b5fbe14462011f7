/*
 * Lists BLE scan results and returns the tapped device's MAC address and name to the previous
 * destination. onCreate builds the presenter with an RxBleClient, onResume starts it and onStop
 * stops it. The presenter feeds results in through addNewScanResult and failures through
 * showError. While this screen exists, the host activity's own back handling is switched off and a
 * callback pops the navigation back stack instead. onDestroy switches the host's handling back on.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.snackbar.Snackbar
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.FragmentScanDevicesBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityInterface
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentScanDevicesContract
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentScanDevicesPresenter
import com.lanteren.xs.android.core.informedconsent.views.BleDevicesAdapter
import com.lanteren.xs.android.core.utils.navigateBackWithResult

import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult

class InformedConsentScanDevicesFragment : Fragment(R.layout.fragment_scan_devices), InformedConsentScanDevicesContract.View {
  private val binding: FragmentScanDevicesBinding by viewBinding(FragmentScanDevicesBinding::bind)

  /**
   * Assigned in onCreate or replaced through setPresenter; onResume and onStop assume it has
   * already been set.
   */
  private lateinit var presenter: InformedConsentScanDevicesContract.Presenter

  private val adapter = BleDevicesAdapter(this::onAdapterItemClick)

  private fun configureAdapter() {

    val layoutManager = LinearLayoutManager(requireActivity())
    binding.bleDevices.apply {
      this.layoutManager = layoutManager
      (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
      adapter = this@InformedConsentScanDevicesFragment.adapter
    }
  }

  /**
   * Packs the tapped device's MAC address and name under the companion keys and hands the bundle
   * back through navigateBackWithResult. The name may be null for a device that reports none.
   */
  fun onAdapterItemClick(itemAtPosition: RxBleDevice) {
    val bundle = Bundle()
    bundle.putString(MAC_ADDRESS_KEY, itemAtPosition.macAddress)
    bundle.putString(NAME_ADDRESS_KEY, itemAtPosition.name)

    findNavController().navigateBackWithResult(parentFragmentManager, bundle)
  }

  override fun addNewScanResult(device: ScanResult) {
    adapter.addNewScanResult(device)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    (requireActivity() as InformedConsentActivityInterface).enableBackPress = false
    requireActivity().onBackPressedDispatcher.addCallback(
        viewLifecycleOwner,
        object : OnBackPressedCallback(true) {
          override fun handleOnBackPressed() {
            findNavController().popBackStack()
          }
        }
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val rxBleClient = RxBleClient.create(requireContext())
    presenter = InformedConsentScanDevicesPresenter(rxBleClient, this)
  }

  /**
   * Restores the host's back handling that onActivityCreated disabled.
   */
  override fun onDestroy() {
    super.onDestroy()

    (requireActivity() as InformedConsentActivityInterface).enableBackPress = true
  }

  override fun onResume() {
    super.onResume()

    presenter.start()
  }

  override fun onStop() {
    super.onStop()

    presenter.stop()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    configureAdapter()
  }

  override fun showError(errorMessage: String) {
    Snackbar.make(binding.content, errorMessage, Snackbar.LENGTH_LONG).show()
  }

  override fun setPresenter(presenter: InformedConsentScanDevicesContract.Presenter) {
    this.presenter = presenter
  }

  companion object {
    @JvmStatic
    val MAC_ADDRESS_KEY = "SENSOR_MAC"
    @JvmStatic
    val NAME_ADDRESS_KEY = "SENSOR_NAME"
  }
}
