/*
 * Binds to the BluetoothService when activated and, once the service is running, turns its stream
 * of sensor maps into one condition state and reason. Each new map replaces the previous one, and
 * every sensor in it gets its own stream of connection states. Subclasses decide whether a state
 * meets the condition and supply a delayed reason. The first sensor whose result is true, in map
 * order, sets the reason, and if no sensor's result is true the state is false with an empty
 * reason.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers.sensor

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.sampling.Condition
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable

/**
 * This abstract node is responsible for evaluating the connection state of every sensor reported
 * by the [BluetoothService]. Its condition state is true while any sensor meets the condition,
 * with the reason of one that does.
 *
 * The actual evaluation has to be defined by a subclass (see [conditionIsMet] and
 * [delayObservable]).
 */
abstract class LanterenSensorConnectionStateFlowNode: Condition(), ServiceConnection {

  /**
   * Reason from the latest combined result, or empty while no sensor meets the condition.
   */
  private var lastConditionReason = ""
  /**
   * Set once the binding connects and cleared on deactivation; destroy only unbinds while this is
   * true.
   */
  private var isConnected = false
  private var disposable: Disposable? = null

  override val conditionReason: String
    get() = lastConditionReason

  override fun init() {
  }

  /**
   * The binder arrives later through onServiceConnected, and BIND_AUTO_CREATE creates the service
   * if it is not running.
   */
  override fun activateCondition() {
    context.bindService(
        Intent(context, BluetoothService::class.java),
        this,
        Context.BIND_AUTO_CREATE
    )
  }

  /**
   * Unbind failures are ignored so that the subscription is still disposed and the flag is still
   * reset.
   */
  override fun deactivateCondition() {
    try {
      context.unbindService(this)
    } catch (exception: Exception) {
      // Swallowed
    }
    disposable?.dispose()
    isConnected = false
  }

  override fun destroy() {
    super.destroy()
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
    isConnected = true
    // Throws ClassCastException for any other binder; after the cast, the members of
    // BluetoothBinder can be called on iBinder.
    iBinder as BluetoothService.BluetoothBinder
    // If the service has not started, nothing is subscribed and the state stays unchanged.
    if (iBinder.getServiceStarted()) {
      disposable = iBinder.connectionStateObservable
          .switchMap { createConnectionObservable(it) }
          .subscribe { pair ->
            lastConditionReason = pair.second
            setState(pair.first)
          }
    }
  }

  override fun onServiceDisconnected(componentName: ComponentName) {
  }

  abstract fun delayObservable(sensor: LanterenSensor): Single<String>

  protected abstract fun conditionIsMet(
    sensor: LanterenSensor,
    connectionStateModel: ConnectionStateModel
  ): Boolean

  /**
   * With sensors A (not met) and B (met, delay yields "x"), the result is (true, "x"); if neither
   * is met, it is (false, ""); nothing is emitted until every sensor has produced a result.
   */
  private fun createConnectionObservable(connectionObservableMap: Map<LanterenSensor, Observable<ConnectionStateModel>>): ObservableSource<Pair<Boolean, String>> {
    return Observable.combineLatest(
        connectionObservableMap
            .map { entry ->
              Observable.just(entry)
                  .switchMap { createPairObservable(it) }
                  .distinctUntilChanged { it: SensorConnectionPair -> conditionIsMet(it.sensor, it.connectionStateModel) }
                  .switchMapSingle { lookupDelay(it) }
            }
    ) { results -> results.map { it as Pair<Boolean, String> }.firstOrNull { it.first } ?: Pair(false, "") }
  }

  private fun createPairObservable(entry: Map.Entry<LanterenSensor, Observable<ConnectionStateModel>>): ObservableSource<SensorConnectionPair> {
    return entry.value
        .map { SensorConnectionPair(entry.key, it) }
  }

  /**
   * A met condition yields (true, reason) only after the subclass's Single emits, while an unmet
   * one yields (false, "") at once.
   */
  private fun lookupDelay(pair: SensorConnectionPair): SingleSource<Pair<Boolean, String>> {
    return if (conditionIsMet(pair.sensor, pair.connectionStateModel)) {
      delayObservable(pair.sensor)
          .map { Pair(true, it) }
    } else {
      Single.just(Pair(false, ""))
    }

  }
}
