package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

/** What the bound BeaconService offers: receivers of its scan results. */
interface IBeaconBinder {
    fun addBeaconReceiver(receiver: BeaconReceiver)

    fun removeBeaconReceiver(receiver: BeaconReceiver)
}
