/*
 * Registers for GPS and network fixes when created. For each fix it restarts a main-thread
 * timeout, feeds the fix to the state machine and then posts it on the EventBus. The timeout lasts
 * the state machine's stationaryAfterMs, so a gap that long with no fix tells the machine that no
 * update came. Bound clients read the states through LocalBinder from the same state machine.
 * onDestroy stops both the timeout and the updates.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context

import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.events.LocationEvent
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces.ILocationServiceBinder
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * Follows the phone's location through the LocationManager while something is bound: each fix is posted as a
 * [LocationEvent] on the default EventBus and drives the [LocationStateMachine] the binder offers.
 */
class LocationService : Service(), LocationListener {

    inner class LocalBinder : Binder(), ILocationServiceBinder {
        fun getService(): LocationService = this@LocationService
        override val locationStates get() = stateMachine.states
        override val lastState get() = stateMachine.lastState
    }

    private val binder = LocalBinder()
    private val stateMachine = LocationStateMachine()
    private val handler = Handler(Looper.getMainLooper())
    private val noUpdate = Runnable { stateMachine.onNoUpdate() }
    private var locationManager: LocationManager? = null

    override fun onCreate() {
        super.onCreate()
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            try {
                // Asks for updates at most every 10 s with no minimum distance, delivered on the
                // main looper like the timeout, so a fix and onNoUpdate never run at the same
                // time.
                locationManager?.requestLocationUpdates(provider, MIN_TIME_MS, 0f, this, Looper.getMainLooper())
            } catch (e: Exception) {
                // no such provider or no permission
                Timber.e(e)
            }
        }
    }

    override fun onLocationChanged(location: Location) {
        // Cancelling first keeps a single pending timeout: with the default 120 s and a fix every
        // 10 s, onNoUpdate is never reached.
        handler.removeCallbacks(noUpdate)
        handler.postDelayed(noUpdate, stateMachine.stationaryAfterMs)
        stateMachine.onLocation(location)
        EventBus.getDefault().post(LocationEvent(location))
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        // Without this the pending timeout could still fire after the service is gone.
        handler.removeCallbacks(noUpdate)
        locationManager?.removeUpdates(this)
        super.onDestroy()
    }

    companion object {
        private const val MIN_TIME_MS = 10_000L
    }
}
