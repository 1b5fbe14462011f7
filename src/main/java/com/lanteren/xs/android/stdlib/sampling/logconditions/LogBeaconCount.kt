/*
 * Counts nearby Bluetooth beacons and writes each count to an event log. init prepares the service
 * intent and the "NearbyDevicesCount" log. When the source turns active, the node binds to
 * BeaconService, and the connection callback registers a lazily built BeaconReceiver with the
 * returned binder. Each batch the receiver reports is filtered by allowed beacon type and, if a
 * pattern is set, by the ID1/URL pattern; the remaining size is appended as a "count" event. When
 * the source turns inactive, the receiver is removed, the service unbound and the binder dropped,
 * so init must run before the first activation.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.LogCondition
import com.lanteren.xs.android.sensors.logging.UnisensEventEntry
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.AltBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconData
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconReceiver
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconService
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddyStoneUrlBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddyStoneUuidBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddystoneTlmBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.GAENBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.IBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.IBeaconBinder
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.MajorMinorBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.OtherBeacon

import timber.log.Timber

@FlowNodeAnnotation(
    androidPermissions = ["com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH"],
    visibility = Level.DEVELOPER,
    name = "Log Nearby Device Count",
    description = "This logs the nearby devices count in an unsisens log file. It will send a bluetooth advertisement through IBeacon standard on supported devices and will protocol all other devices which are broadcasting with a beacon standard.",
    weight = "1070",
    category = "Logging"
)
class LogBeaconCount : LogCondition() {

    /**
     * Set only after the service connection completes and null while binding is pending, so
     * deactivating before the connection arrives leaves no receiver to remove.
     */
    private var localBeaconBinder: IBeaconBinder? = null
    private var log: UnisensEventEntry? = null
    private var beaconServiceIntent: Intent? = null
    /**
     * Guards unbindService, which Android rejects with an exception for a connection that is not
     * bound, so repeated deactivation does not unbind twice.
     */
    private var isBound = false

    @FlowNodePropertyAnnotation(
        name = "Broadcast Signal",
        description = "Enable to broadcast nearby signal.",
        defaultValue = "true",
        validation = "required:true, boolean:true",
        visibility = Level.DEVELOPER
    )
    var isAdvertising: Boolean? = true

    @FlowNodePropertyAnnotation(
        name = "Scanning interval",
        description = "Determines how long the scan should last. Beacon scanning consumes power, a practical value is 10 seconds.",
        defaultValue = "10",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER
    )
    var scanningInterval: Int? = 10

    @FlowNodePropertyAnnotation(
        name = "Time Between Scans",
        description = "Interval between scans in seconds. Beacon scanning consumes power, a practical value is 300 seconds.",
        defaultValue = "300",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER
    )
    var checkInterval: Int? = 300

    @FlowNodePropertyAnnotation(
        name = "ID1/URL Regex",
        description = "Regex of ID1 or URL in case of Eddystone URL",
        defaultValue = "",
        validation = "required:false",
        visibility = Level.DEVELOPER
    )
    var regularExpressionId1: String? = ""

    @FlowNodePropertyAnnotation(
        name = "Types",
        description = "Type of beacon which should be considered. Many of \"ibeacon\", \"eddystone\", \"altbeacon\", \"gaen\"",
        defaultValue = "ibeacon, eddystone, altbeacon, gaen",
        view = "{Checkbox : {options : { ibeacon, eddystone, altbeacon, gaen }}}",
        visibility = Level.DEVELOPER
    )
    /**
     * Parsed as a comma-separated list on every checkIdentifier call; names are trimmed before
     * comparison, so spacing does not matter but case does.
     */
    var beaconType: String? = "ibeacon, eddystone, altbeacon, gaen"

    /**
     * Built on first access, which is the first onServiceConnected, so id and the interval and
     * advertising properties are read then and later edits are not seen; null values fall back to
     * 300, 10 and true. The same instance is later passed to removeBeaconReceiver.
     */
    private val beaconReceiver by lazy {
        BeaconReceiver(
            id.toInt(),
            checkInterval ?: 300,
            scanningInterval ?: 10,
            isAdvertising ?: true
        ) { data ->
            val filteredData = data.filter {
                checkIdentifier(it)
            }.filter { beaconEntry ->
                var eventMatchedRegex = true
                // A null or empty pattern keeps every entry that passed the type check; for
                // example, types "ibeacon" and pattern "" count every iBeacon.
                if (!regularExpressionId1.isNullOrEmpty()) {
                    eventMatchedRegex = matchRegularExpression(beaconEntry)
                }
                eventMatchedRegex
            }
            // Needs log from init; the appended count is "0" when nothing matched.
            UnisensLogger.appendEvent(log!!, "count", filteredData.size.toString())
        }
    }

    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Timber.log(Log.DEBUG, "beaconservice connected")
            // Smart-casts the binder, so a binder of another type throws ClassCastException; the
            // receiver is registered before the binder is stored for later removal.
            service as IBeaconBinder
            service.addBeaconReceiver(beaconReceiver)
            localBeaconBinder = service
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Binder and isBound are left untouched; cleanup happens only in
            // onSourceStateChanged(false).
            Timber.log(Log.DEBUG, "beaconservice disconnected")
        }
    }

    private fun checkIdentifier(beaconData: BeaconData): Boolean {
        // For "ibeacon, gaen" this yields ["ibeacon", "gaen"]; all three Eddystone variants share
        // the one name "eddystone", and OtherBeacon is never counted.
        val allowedTypes = beaconType!!.split(",").map { it.trim() }
        return when (beaconData) {
            is AltBeacon -> allowedTypes.contains("altbeacon")
            is IBeacon -> allowedTypes.contains("ibeacon")
            is EddyStoneUrlBeacon -> allowedTypes.contains("eddystone")
            is EddyStoneUuidBeacon -> allowedTypes.contains("eddystone")
            is EddystoneTlmBeacon -> allowedTypes.contains("eddystone")
            is GAENBeacon -> allowedTypes.contains("gaen")
            is OtherBeacon -> false
        }
    }

    @OptIn(kotlin.uuid.ExperimentalUuidApi::class)
    private fun matchRegularExpression(beaconData: BeaconData): Boolean {
        // Compiled on every call, and an invalid pattern makes toRegex throw; containsMatchIn
        // accepts a match anywhere, so "abc" matches any value containing abc unless anchored.
        val regex = regularExpressionId1?.toRegex()
        if (regex != null) {
            // Eddystone URL frames match on the URL, Eddystone UID on the namespace, GAEN on the
            // rolling identifier and any MajorMinorBeacon on its UUID string; TLM and other frames
            // are dropped whenever a pattern is set.
            return when (beaconData) {
                is EddyStoneUrlBeacon -> regex.containsMatchIn(beaconData.url)
                is EddyStoneUuidBeacon -> regex.containsMatchIn(beaconData.nameSpaceID.toString())
                is GAENBeacon -> regex.containsMatchIn(beaconData.rollingUuid.toString())
                is MajorMinorBeacon -> regex.containsMatchIn(beaconData.uuid.toString())
                is EddystoneTlmBeacon, is OtherBeacon -> false
            }
        }
        return false
    }

    override fun init() {
        // The intent is needed by bindService and the log by the receiver callback.
        beaconServiceIntent = Intent(context, BeaconService::class.java)
        log = UnisensLogger.getEventLog("NearbyDevicesCount", 1.0)
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            // BIND_AUTO_CREATE creates the service if needed; the receiver is attached later,
            // asynchronously, in onServiceConnected.
            context.bindService(beaconServiceIntent!!, mServiceConnection, Context.BIND_AUTO_CREATE)
            isBound = true
        } else {
            // Removal comes before unbinding so the service stops reporting to this node; without
            // a completed connection the binder is null and this is skipped.
            localBeaconBinder?.removeBeaconReceiver(beaconReceiver)
            if (isBound) {
                context.unbindService(mServiceConnection)
                isBound = false
            }
            localBeaconBinder = null
        }
    }
}
