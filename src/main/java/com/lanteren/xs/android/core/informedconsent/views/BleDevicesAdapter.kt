package com.lanteren.xs.android.core.informedconsent.views

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanteren.xs.android.core.databinding.CardBleDeviceBinding
import j4.P_2
import t4.f_2

class BleDevicesAdapter constructor(private val itemClick: (P_2) -> Unit) : RecyclerView.Adapter<ViewHolder>() {

    private val scanResults = ArrayList<f_2>()

    /**
     * Results are matched on b() of their a() device; a match is replaced at its old position so
     * rows keep their order, otherwise the result is appended.
     */
    fun addNewScanResult(result: f_2) {
        val device = result.a()
        for (i in scanResults.indices) {
            if (scanResults[i].a().b() == device.b()) {
                scanResults.remove(scanResults[i])
                scanResults.add(i, result)
                notifyItemChanged(i)
                return
            }
        }
        scanResults.add(result)
        notifyDataSetChanged()
    }

    /**
     * The position must be in 0 until itemCount, otherwise this throws.
     */
    fun getItemAtPosition(childAdapterPosition: Int): f_2 {
        return scanResults[childAdapterPosition]
    }

    override fun getItemCount(): Int {
        return scanResults.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val scanResult = scanResults[position]
        val bleDevice = scanResult.a()
        holder.binding.bleNameText.text = bleDevice.name
        holder.binding.macNameText.text = bleDevice.b()
        holder.binding.rssiNameText.text = String.format("RSSI: %s", scanResult.b())
        // The click reports the device bound to this row.
        holder.itemView.setOnClickListener { itemClick(bleDevice) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(CardBleDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
