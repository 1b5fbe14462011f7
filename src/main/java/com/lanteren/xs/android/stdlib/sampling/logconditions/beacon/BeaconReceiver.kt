package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

/**
 * A node's wish to BeaconService: scan for [scanDurationS] every [timeBetweenScansS] seconds (advertising while
 * [advertise]); the beacons of each scan go to [onBeacons].
 */
class BeaconReceiver(
    val id: Int,
    val timeBetweenScansS: Int,
    val scanDurationS: Int,
    val advertise: Boolean,
    val onBeacons: (List<BeaconData>) -> Unit
)
