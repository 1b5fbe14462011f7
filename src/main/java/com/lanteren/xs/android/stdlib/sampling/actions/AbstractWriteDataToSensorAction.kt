/*
 * A base for flow actions that send data to sensors. When a source turns true, it binds
 * BluetoothService and writes getDataToWrite through the binder if the service reports it has
 * started. It then unbinds and triggers the sinks.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lanteren.xs.android.core.bluetooth.api.WritableSensorData
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.sampling.Action
import com.lanteren.xs.android.core.sampling.FlowNode

/**
 * On a rising source, writes [getDataToWrite] to every connected sensor through the Bluetooth
 * service, then triggers. Nothing is written while the service has not been started.
 */
abstract class AbstractWriteDataToSensorAction : Action() {

    abstract fun getDataToWrite(): WritableSensorData

    override fun init() {
    }

    override fun onSourceStateChanged(source: FlowNode, state: Boolean) {
        if (state) {
            // A new connection is made for each rising source and released inside its own
            // callback.
            context.bindService(Intent(context, BluetoothService::class.java), object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                    binder as BluetoothService.BluetoothBinder
                    if (binder.getServiceStarted()) {
                        binder.writeLanterenAttributeToSensor(getDataToWrite())
                    }
                    // Unbinding and trigger happen whether or not anything was written, so the
                    // flow goes on either way.
                    context.unbindService(this)
                    trigger()
                }

                override fun onServiceDisconnected(name: ComponentName) {
                }
            }, Context.BIND_AUTO_CREATE)
        }
    }
}
