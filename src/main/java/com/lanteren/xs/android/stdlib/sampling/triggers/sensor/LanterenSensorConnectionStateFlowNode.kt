package com.lanteren.xs.android.stdlib.sampling.triggers.sensor

import D4.l_2
import D4.o_2
import D4.s_2
import D4.w_2

import H4.c_2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.sampling.Condition

/**
 * This abstract node is responsible for evaluating the connection state of every sensor reported
 * by the [BluetoothService]. It forwards the result as its condition state together with a
 * condition reason.
 *
 * The actual evaluation has to be defined by a subclass (see [conditionIsMet] and
 * [delayObservable]).
 */
abstract class LanterenSensorConnectionStateFlowNode: Condition(), ServiceConnection {

  /**
   * Stays empty until the first result arrives.
   */
  private var lastConditionReason = ""
  private var isConnected = false
  private var disposable: c_2? = null

  override val conditionReason: String
    get() = lastConditionReason

  override fun init() {
  }

  override fun activateCondition() {
    context.bindService(
        Intent(context, BluetoothService::class.java),
        this,
        Context.BIND_AUTO_CREATE
    )
  }

  override fun deactivateCondition() {
    // Unbinding a connection that was never bound throws, for example when deactivated before
    // activation.
    try {
      context.unbindService(this)
    } catch (exception: Exception) {
      // Swallowed
    }
    disposable?.dispose()
    // Reset so that destroy does not unbind again after this method has already unbound.
    isConnected = false
  }

  override fun destroy() {
    super.destroy()
    // Only unbinds while connected; after deactivateCondition this is false and the unbind is
    // skipped.
    if (isConnected) {
      try {
        context.unbindService(this)
      } catch (exception: Exception) {
        // Swallowed
      }
    }
  }

  override fun onServiceConnected(
    componentName: ComponentName,
    iBinder: IBinder
  ) {
    // Set before the service-started check, so destroy still unbinds when no subscription was
    // made.
    isConnected = true
    iBinder as BluetoothService.BluetoothBinder
    // If the service is not started, nothing is subscribed and the condition state is never set by
    // this node.
    if (iBinder.getServiceStarted()) {
      disposable = iBinder.connectionStateObservable
          .f0 { createConnectionObservable(it) }
          .W0 { pair ->
            lastConditionReason = pair.second
            setState(pair.first)
          }
    }
  }

  override fun onServiceDisconnected(componentName: ComponentName) {
  }

  abstract fun delayObservable(sensor: LanterenSensor): s_2<String>

  protected abstract fun conditionIsMet(
    sensor: LanterenSensor,
    connectionStateModel: ConnectionStateModel
  ): Boolean

  private fun createConnectionObservable(connectionObservableMap: Map<LanterenSensor, l_2<ConnectionStateModel>>): o_2<Pair<Boolean, String>> {
    return l_2.z0(
        connectionObservableMap
            .map { entry ->
              l_2.u0(entry)
                  .f0 { createPairObservable(it) }
                  .P { conditionIsMet(it.sensor, it.connectionStateModel) }
                  .e1 { lookupDelay(it) }
            }
    )
  }

  private fun createPairObservable(entry: Map.Entry<LanterenSensor, l_2<ConnectionStateModel>>): o_2<SensorConnectionPair> {
    return entry.value
        .v0 { SensorConnectionPair(entry.key, it) }
  }

  private fun lookupDelay(pair: SensorConnectionPair): w_2<Pair<Boolean, String>> {
    return if (conditionIsMet(pair.sensor, pair.connectionStateModel)) {
      delayObservable(pair.sensor)
          .y { Pair(true, it) }
    } else {
      // Sensors that fail the condition report false with an empty reason.
      s_2.x(Pair(false, ""))
    }

  }
}
