/*
 * Keeps one BLE scan result per MAC address and shows each as a card with its name, address and
 * RSSI. Results arrive through addNewScanResult: a known address replaces its old result, and a
 * new one is appended. Tapping a card passes its device to the click callback given at
 * construction.
 */
package com.lanteren.xs.android.core.informedconsent.views

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanteren.xs.android.core.databinding.CardBleDeviceBinding
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult

class BleDevicesAdapter constructor(private val itemClick: (RxBleDevice) -> Unit) : RecyclerView.Adapter<ViewHolder>() {

    private val scanResults = ArrayList<ScanResult>()

    fun addNewScanResult(result: ScanResult) {
        val device = result.bleDevice
        // Linear search by MAC address; putting the newer result back at index i keeps the row in
        // place, so only that row is redrawn, e.g. a second result for the device at index 2
        // refreshes row 2.
        for (i in scanResults.indices) {
            if (scanResults[i].bleDevice.macAddress == device.macAddress) {
                scanResults.remove(scanResults[i])
                scanResults.add(i, result)
                notifyItemChanged(i)
                return
            }
        }
        scanResults.add(result)
        notifyDataSetChanged()
    }

    fun getItemAtPosition(childAdapterPosition: Int): ScanResult {
        return scanResults[childAdapterPosition]
    }

    override fun getItemCount(): Int {
        return scanResults.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val scanResult = scanResults[position]
        val bleDevice = scanResult.bleDevice
        holder.binding.bleNameText.text = bleDevice.name
        holder.binding.macNameText.text = bleDevice.macAddress
        holder.binding.rssiNameText.text = String.format("RSSI: %s", scanResult.rssi)
        // Set on every bind so a recycled card reports its current device.
        holder.itemView.setOnClickListener { itemClick(bleDevice) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(CardBleDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
