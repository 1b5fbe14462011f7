/*
 * Runs the sensor picker. The presenter is started in onResume and stopped in onPause, and results
 * arriving through addNewScanResult grow a list of distinct devices that backs the recycler view.
 * Tapping a row sets the result and closes the activity.
 */
package com.lanteren.xs.android.core.bluetooth.features.scandevices

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.lanteren.xs.android.core.databinding.DeviceListItemBinding
import com.lanteren.xs.android.core.databinding.FragmentScanDevicesBinding
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult
import org.koin.core.context.GlobalContext

/**
 * Lists the Lanteren sensors in range while it shows; the one tapped is returned with RESULT_OK
 * and the extras [SENSOR_NAME] and [SENSOR_MAC]. The Bluetooth client is Koin's when one is
 * defined, else the system's.
 */
class ScanDevicesActivity : AppCompatActivity(), ScanDevicesContract.View {

    private lateinit var binding: FragmentScanDevicesBinding
    private lateinit var presenter: ScanDevicesContract.Presenter
    /**
     * Devices in discovery order; list positions are the adapter positions, so entries are only
     * ever appended.
     */
    private val devices = ArrayList<RxBleDevice>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentScanDevicesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.bleDevices.layoutManager = LinearLayoutManager(this)
        binding.bleDevices.adapter = DeviceAdapter()
        // The presenter is constructed with this view but not kept here. The field is filled only
        // through setPresenter, so onResume needs that call to have happened first.
        ScanDevicesPresenter(GlobalContext.getOrNull()?.getOrNull<RxBleClient>() ?: RxBleClient.create(this), this)
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
    }

    override fun onPause() {
        presenter.stop()
        super.onPause()
    }

    override fun setPresenter(presenter: ScanDevicesContract.Presenter) {
        this.presenter = presenter
    }

    /** Each sensor is listed once, however often it advertises. */
    override fun addNewScanResult(scanResult: ScanResult) {
        // Searches the list linearly by MAC, so a repeat advertisement of a listed device changes
        // nothing. With two devices listed, a new MAC is appended at index 2 and only that row is
        // inserted.
        if (devices.none { it.macAddress == scanResult.bleDevice.macAddress }) {
            devices.add(scanResult.bleDevice)
            binding.bleDevices.adapter!!.notifyItemInserted(devices.size - 1)
        }
    }

    override fun showError(message: String) {
        Snackbar.make(binding.content, message, Snackbar.LENGTH_LONG).show()
    }

    private fun select(device: RxBleDevice) {
        setResult(Activity.RESULT_OK, Intent().putExtra(SENSOR_NAME, device.name).putExtra(SENSOR_MAC, device.macAddress))
        finish()
    }

    private inner class DeviceAdapter : RecyclerView.Adapter<DeviceHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            DeviceHolder(DeviceListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: DeviceHolder, position: Int) {
            val device = devices[position]
            holder.item.name.text = device.name
            holder.item.mac.text = device.macAddress
            // The listener captures the device bound at this position, so a recycled holder gets a
            // listener for its new device when it is rebound.
            holder.item.root.setOnClickListener { select(device) }
        }

        override fun getItemCount() = devices.size
    }

    private class DeviceHolder(val item: DeviceListItemBinding) : RecyclerView.ViewHolder(item.root)

    companion object {
        const val SENSOR_NAME = "SENSOR_NAME"
        const val SENSOR_MAC = "SENSOR_MAC"
    }
}
