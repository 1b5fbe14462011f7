/*
 * Keeps a condition state in step with the location state machine published by a bound
 * LocationService. init creates the service intent and registers a receiver for the
 * permissions-changed broadcast. activateCondition or that receiver binds the service, and
 * onServiceConnected subscribes to the binder's location states, each of which flows through
 * triggerOnLocationState into setState. deactivateCondition disposes the subscription and unbinds,
 * and destroy unregisters the receiver. init must run before any bind, because the intent is only
 * created there.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import io.reactivex.disposables.Disposable

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.Condition
import com.lanteren.xs.android.core.utils.BroadcastUtil
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationStateMachine
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces.ILocationServiceBinder

import timber.log.Timber

@FlowNodeAnnotation(
    name = "Location Stationary",
    category = "Context",
    description = "Condition is true if the part. is stationary or not. It transitions to a stationary state when the part. " +
            "remains within 100m of a central position or no location update occurs for 120s. No more tracking will be done " +
            "until the part. leaves the 100m radius.",
    androidPermissions = [
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    ],
    visibility = Level.DEVELOPER,
    weight = "30",
)
open class LocationStateCondition : Condition(), ServiceConnection {

    @FlowNodePropertyAnnotation(
        name = "Stationary",
        description = "Specifies if the condition should be true if the participant is stationary or not.",
        defaultValue = "true",
        visibility = Level.ALPHA,
        validation = "required:true, boolean:true"
    )
    /**
     * Picks which machine state counts as active: true means Stationary and false means
     * HighAccuracy, while null leaves the state untouched.
     */
    var isStationary: Boolean? = true
    private var mLocationServiceBinder: ILocationServiceBinder? = null
    private var mLocationServiceIntent: Intent? = null
    private var stateDisposable: Disposable? = null

    /**
     * Any state other than the selected one sets false; for example, with isStationary false, a
     * Stationary state deactivates the condition.
     */
    private fun setStateBasedOnLocationStateMachineState(state: LocationStateMachine.LocationState) {
        isStationary?.let {
            val active = if (it)
                state is LocationStateMachine.Stationary
            else
                state is LocationStateMachine.HighAccuracy
            setState(active)
        }
    }

    override fun activateCondition() {
        if (hasPermissions()) {
            // Without permissions nothing binds here, and the permission receiver binds later once
            // they are granted. BIND_AUTO_CREATE starts the service if needed, and the result
            // arrives asynchronously in onServiceConnected.
            context.applicationContext.bindService(mLocationServiceIntent!!, this, Context.BIND_AUTO_CREATE)
        }
    }

    override fun deactivateCondition() {
        stateDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }

        try {
            // Unbinding is skipped when no binder is held, since the connection was then already
            // unbound or never connected; Android throws when asked to unbind a connection it does
            // not hold.
            if (mLocationServiceBinder != null) {
                context.applicationContext.unbindService(this)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        mLocationServiceBinder = null
    }

    override fun destroy() {
        super.destroy()
        try {
            context.unregisterReceiver(permissionChangedListener)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun init() {
        mLocationServiceIntent = Intent(context, LocationService::class.java)
        BroadcastUtil.registerBroadcastReceiver(
            context,
            permissionChangedListener,
            IntentFilter("com.lanteren.xs.android.PERMISSIONS_CHANGED"),
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onServiceConnected(componentName: ComponentName, service: IBinder?) {
        // Connections arriving while the source state is false are unbound at once, and no binder is kept.
        if (sourceStateIsTrue()) {
            // A binder of another type casts to null, which leaves the condition unsubscribed and
            // its state unchanged.
            mLocationServiceBinder = service as? ILocationServiceBinder
            mLocationServiceBinder?.run {
                stateDisposable = locationStates.subscribe(::triggerOnLocationState)
                // Applies the last known state right away, so the condition need not wait for the
                // next emission.
                lastState?.let(::setStateBasedOnLocationStateMachineState)
            }
        } else {
            try {
                context.applicationContext.unbindService(this)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        // Only the binder is dropped here; the subscription stays until deactivateCondition
        // disposes it.
        mLocationServiceBinder = null
    }

    /**
     * Open so that subclasses can react to each state; an override that skips this call never
     * updates setState.
     */
    open fun triggerOnLocationState(state: LocationStateMachine.LocationState) {
        setStateBasedOnLocationStateMachineState(state)
    }

    // Binds the location service once the required permissions have been granted.
    private val permissionChangedListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (hasPermissions()) {
                if (sourceStateIsTrue()) {
                    this@LocationStateCondition.context.applicationContext.bindService(
                        mLocationServiceIntent!!, this@LocationStateCondition, Context.BIND_AUTO_CREATE
                    )
                }
            }
        }
    }
}
