/*
 * A bound service that drives one AltBeacon BeaconManager for all of its clients. Adding or
 * removing receivers through LocalBinder, and setting the check interval there, all lead to
 * updateScanning. It ranges over every beacon while at least one receiver or an interval exists,
 * derives the scan periods from their wishes, and stops ranging when none is left. Each scan
 * result arrives in onBeacons, which posts every beacon on EventBus and hands each receiver a
 * converted list.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.BeaconTransmitter
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Scans for beacons with the AltBeacon library while receivers are added (or a BeaconTrigger is bound): each beacon
 * of a scan is posted on the default EventBus, and each receiver gets the scan as a list of [BeaconData]. While a
 * receiver asks for it, the phone advertises itself as an iBeacon.
 */
class BeaconService : Service() {

    inner class LocalBinder : Binder(), IBeaconBinder {
        override fun addBeaconReceiver(receiver: BeaconReceiver) {
            receivers.add(receiver)
            updateScanning()
        }

        override fun removeBeaconReceiver(receiver: BeaconReceiver) {
            receivers.remove(receiver)
            updateScanning()
        }

        fun setCheckInterval(checkInterval: Int?) {
            this@BeaconService.checkInterval = checkInterval
            updateScanning()
        }
    }

    private val binder = LocalBinder()
    private val receivers = mutableListOf<BeaconReceiver>()
    /**
     * The between-scans wish from setCheckInterval. While it is non-null, scanning continues even
     * with no receivers.
     */
    private var checkInterval: Int? = null
    /**
     * A region with no identifiers matches every beacon.
     */
    private val region = Region("all beacons", null, null, null)
    private var beaconManager: BeaconManager? = null
    private var transmitter: BeaconTransmitter? = null

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        receivers.clear()
        checkInterval = null
        updateScanning()
        super.onDestroy()
    }

    private fun updateScanning() {
        try {
            val scanning = receivers.isNotEmpty() || checkInterval != null
            if (scanning) {
                val manager = beaconManager ?: startManager()
                // The shortest scan asked for wins. With only a check interval and no receivers,
                // each scan lasts 10 s.
                val scanS = receivers.minOfOrNull { it.scanDurationS } ?: 10
                // The shortest wait wins as well: receivers asking 60 and 30 with an interval of
                // 45 give 30. The list cannot be empty here, because scanning requires at least
                // one receiver or an interval.
                val betweenS = (receivers.map { it.timeBetweenScansS } + listOfNotNull(checkInterval)).min()
                manager.setForegroundScanPeriod(scanS * 1000L)
                manager.setBackgroundScanPeriod(scanS * 1000L)
                manager.setForegroundBetweenScanPeriod(betweenS * 1000L)
                manager.setBackgroundBetweenScanPeriod(betweenS * 1000L)
                // Applies the new periods to the ranging that is already running.
                manager.updateScanPeriods()
            } else {
                beaconManager?.stopRangingBeacons(region)
                beaconManager?.removeAllRangeNotifiers()
                // Dropping the manager means the next scanning start goes through startManager
                // again and re-adds the notifier and the ranging.
                beaconManager = null
            }
            // Advertising depends only on the receivers, so a check interval alone never
            // advertises.
            if (receivers.any { it.advertise }) startAdvertising() else transmitter?.stopAdvertising()
        } catch (e: Exception) {
            // no Bluetooth LE on this device
            Timber.e(e)
        }
    }

    private fun startManager(): BeaconManager {
        val manager = BeaconManager.getInstanceForApplication(this)
        for ((id, layout) in LAYOUTS) {
            // The manager instance is shared across the application and may still hold these
            // parsers from an earlier start. Checking by identifier keeps them from being added
            // twice.
            if (manager.beaconParsers.none { it.identifier == id }) {
                manager.beaconParsers.add(BeaconParser(id).setBeaconLayout(layout))
            }
        }
        manager.addRangeNotifier { beacons, _ -> onBeacons(beacons) }
        manager.startRangingBeacons(region)
        beaconManager = manager
        return manager
    }

    private fun startAdvertising() {
        // Returns early if advertising is already running or the device cannot transmit.
        if (transmitter?.isStarted == true ||
            BeaconTransmitter.checkTransmissionSupported(this) != BeaconTransmitter.SUPPORTED) return
        val parser = BeaconParser(IBEACON).setBeaconLayout(IBEACON_LAYOUT)
        transmitter = BeaconTransmitter(this, parser).apply {
            // Each start advertises a new random UUID, so the advertised id changes every time
            // advertising restarts.
            startAdvertising(Beacon.Builder().setId1(java.util.UUID.randomUUID().toString()).setId2("1").setId3("1")
                .setManufacturer(0x004c).setTxPower(-59).build())
        }
    }

    /** Hands the beacons of one scan on. */
    fun onBeacons(beacons: Collection<Beacon>) {
        beacons.forEach { EventBus.getDefault().post(it) }
        val data = beacons.map { toBeaconData(it) }
        // Iterating over a copy lets a receiver's callback add or remove receivers without
        // disturbing the loop.
        receivers.toList().forEach { it.onBeacons(data) }
    }

    companion object {
        const val IBEACON = "ibeacon"
        const val IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
        private val LAYOUTS = listOf(
            "altbeacon" to BeaconParser.ALTBEACON_LAYOUT,
            IBEACON to IBEACON_LAYOUT,
            "eddystone_uid" to BeaconParser.EDDYSTONE_UID_LAYOUT,
            "eddystone_url" to BeaconParser.EDDYSTONE_URL_LAYOUT,
            "eddystone_tlm" to BeaconParser.EDDYSTONE_TLM_LAYOUT,
            "gaen" to "s:0-1=fd6f,p:-:-59,i:2-17,d:18-21"
        )

        /** The model of a beacon, by the parser that read it. */
        @OptIn(ExperimentalUuidApi::class)
        @JvmStatic
        fun toBeaconData(beacon: Beacon): BeaconData {
            val ids = beacon.identifiers
            fun uuid() = Uuid.parse(ids[0].toUuid().toString())
            // The parser identifier set in startManager picks the model. AltBeacon and iBeacon
            // both carry a uuid, major and minor in identifiers 0 to 2.
            return when (beacon.parserIdentifier) {
                "altbeacon" -> AltBeacon(uuid(), ids[1].toInt(), ids[2].toInt())
                IBEACON -> IBeacon(uuid(), ids[1].toInt(), ids[2].toInt())
                "eddystone_uid" -> EddyStoneUuidBeacon(
                    EddyStoneNameSpaceID(ids[0].toByteArray()), EddyStoneInstanceID(ids[1].toByteArray()))
                "eddystone_url" -> EddyStoneUrlBeacon(UrlBeaconUrlCompressor.uncompress(ids[0].toByteArray()))
                "eddystone_tlm" -> EddystoneTlmBeacon()
                "gaen" -> GAENBeacon(uuid())
                else -> OtherBeacon(ids.map { it.toByteArray() })
            }
        }
    }
}
