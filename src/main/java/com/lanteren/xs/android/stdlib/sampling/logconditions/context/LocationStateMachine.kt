package com.lanteren.xs.android.stdlib.sampling.logconditions.context

import android.location.Location
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Tracks with high accuracy until the fixes stay within [radius] metres of a central position for
 * [stationaryAfterMs] (or no fix arrives for that long); then it is stationary until a fix leaves the radius.
 */
class LocationStateMachine(private val radius: Float = 100f, val stationaryAfterMs: Long = 120_000L) {

    sealed class LocationState
    object HighAccuracy : LocationState()
    object Stationary : LocationState()

    private val subject = PublishSubject.create<LocationState>()
    private var center: Location? = null

    val states: Observable<LocationState> = subject

    var lastState: LocationState? = null
        private set

    fun onLocation(location: Location) {
        val c = center
        if (c == null || c.distanceTo(location) > radius) {
            center = location
            moveTo(HighAccuracy)
        } else if (location.time - c.time >= stationaryAfterMs) {
            moveTo(Stationary)
        }
    }

    /** No fix arrived for [stationaryAfterMs]. */
    fun onNoUpdate() {
        if (center != null) moveTo(Stationary)
    }

    private fun moveTo(state: LocationState) {
        if (state != lastState) {
            lastState = state
            subject.onNext(state)
        }
    }
}
