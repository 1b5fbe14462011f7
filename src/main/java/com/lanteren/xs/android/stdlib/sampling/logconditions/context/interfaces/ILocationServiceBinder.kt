package com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces

import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationStateMachine
import io.reactivex.Observable

/**
 * What the bound LocationService offers: the states of its state machine as they change, and the last one.
 */
interface ILocationServiceBinder {
    val locationStates: Observable<LocationStateMachine.LocationState>
    val lastState: LocationStateMachine.LocationState?
}
