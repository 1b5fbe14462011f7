/*
 * Scans for BLE devices, keeps those whose name contains "LANTEREN" and whose signal is strong
 * enough, and passes each match to the view. start() opens a single stored subscription, and
 * stop() disposes of it.
 */
package com.lanteren.xs.android.core.informedconsent.presenter

import android.util.Log
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentScanDevicesContract
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.disposables.Disposable
import timber.log.Timber

class InformedConsentScanDevicesPresenter(private val rxBleClient: RxBleClient, private val view: InformedConsentScanDevicesContract.View) :
	InformedConsentScanDevicesContract.Presenter {
	/**
	 * Holds the live scan; it is null before start() and after stop().
	 */
	private var subscription: Disposable? = null
	private val scanSettings: ScanSettings = ScanSettings.Builder()
		.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
		.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
		.build()

	init {
		view.setPresenter(this)
	}

	private fun handleException(throwable: Throwable) {
		if (throwable !is BleScanException) {
			// scan errors are only shown, not logged
			Timber.log(Log.ERROR, throwable.toString())
		}
		// A null message is shown as an empty string.
		view.showError(throwable.message ?: "")
	}

	override fun start() {
		startBleDiscovery()
	}

	override fun stop() {
		stopBleDiscovery()
	}

	private fun startBleDiscovery() {
		val scanSubscription = rxBleClient.scanBleDevices(scanSettings)
			.filter { isLanterenDevice(it) }
			.filter { it.rssi > MIN_RSSI }

		// An error ends the stream, and scanning does not resume until start() is called again.
		subscription = scanSubscription.subscribe(
			{ scanResult: ScanResult -> view.addNewScanResult(scanResult) },
			{ e: Throwable -> handleException(e) })
	}

	private fun isLanterenDevice(rxBleScanResult: ScanResult): Boolean {
		// A device with no advertised name never matches; the match is case-sensitive.
		return rxBleScanResult.bleDevice.name?.contains("LANTEREN") ?: false
	}

	private fun stopBleDiscovery() {
		// Stopping before starting, or stopping twice, does nothing.
		subscription?.let {
			it.dispose()
			subscription = null
		}
	}

	companion object {
		@JvmStatic
		val MIN_RSSI = -70
	}

}
