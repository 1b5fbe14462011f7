/*
 * Runs the Bluetooth controller inside a service. onCreate builds the controller, a start without
 * a known command puts the service in the foreground and connects, and known commands are passed
 * to the controller for one sensor or for all. The controller calls back through the Service
 * contract to schedule delayed commands as wake-up alarms aimed at this service, and to write data
 * points to Unisens. The binder exposes the started flag, the connection states and sensor writes.
 */
package com.lanteren.xs.android.core.bluetooth.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.apiclient.data.LanterenDataPoint
import com.lanteren.xs.android.core.bluetooth.api.WritableSensorData
import com.lanteren.xs.android.core.bluetooth.contract.BluetoothContract
import com.lanteren.xs.android.core.bluetooth.controller.BluetoothController
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.utils.CalendarUtil
import com.lanteren.xs.android.core.utils.PendingIntentUtil
import com.lanteren.xs.android.sensors.logging.UnisensDataType
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.polidea.rxandroidble2.RxBleClient
import io.reactivex.Observable
import org.koin.core.context.GlobalContext
import timber.log.Timber

/**
 * Hosts the Bluetooth controller. Starting it (a foreground service for a connected device, which the
 * app starts and stops with sampling) connects the study's sensors; the intents it schedules
 * for itself (extra [EXTRA_COMMAND] with [EXTRA_MAC]) reconnect, rescan or force a reconnect of one
 * sensor later. Data points go into the study's Unisens data set, one values entry per sensor and
 * data type. The Bluetooth client is Koin's when one is defined, else the system's.
 */
class BluetoothService : Service(), BluetoothContract.Service {

    private lateinit var controller: BluetoothContract.Controller
    /**
     * Set only by a start without a known command and cleared in onDestroy; clients read it
     * through the binder.
     */
    private var started = false

    inner class BluetoothBinder : Binder() {
        fun getServiceStarted(): Boolean = started

        val connectionStateObservable: Observable<HashMap<LanterenSensor, Observable<ConnectionStateModel>>>
            get() = controller.getConnectionStateObservable()

        fun writeLanterenAttributeToSensor(data: WritableSensorData) = controller.writeLanterenAttributeToSensor(data)
    }

    override fun onCreate() {
        super.onCreate()
        controller = BluetoothController(this, GlobalContext.getOrNull()?.getOrNull<RxBleClient>() ?: RxBleClient.create(this))
    }

    /**
     * Each bind returns a new binder, but every binder acts on this service's single controller.
     */
    override fun onBind(intent: Intent): IBinder = BluetoothBinder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val mac = intent?.getStringExtra(EXTRA_MAC)
        // A null intent, as after a sticky restart, or an unknown command falls through to the
        // else branch and connects again.
        when (intent?.getStringExtra(EXTRA_COMMAND)) {
            // The per-sensor commands expect the MAC extra to be present.
            COMMAND_CONNECT -> controller.reconnectToSensor(mac!!)
            COMMAND_RESCAN -> controller.rescanDevice(mac!!)
            COMMAND_FORCE_RECONNECT -> controller.forceReconnect(mac!!)
            COMMAND_STOP_SENSORS -> controller.stopAllSensors()
            else -> {
                ServiceCompat.startForeground(this, NOTIFICATION_ID, NotificationCompat.Builder(this, getString(R.string.service_notifications_id))
                    .setSmallIcon(R.drawable.ic_bluetooth_connected_black_24px).setContentTitle(getString(R.string.bluetooth_notification_title))
                    .setOngoing(true).build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
                controller.establishBluetoothConnection()
                started = true
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, redelivering a
        // null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        controller.terminateBluetoothConnection()
        started = false
        super.onDestroy()
    }

    /**
     * The request code hashes command and MAC together, so each command for each sensor gets its
     * own pending intent. FLAG_UPDATE_CURRENT refreshes the extras when the pending intent is
     * reused.
     */
    private fun pendingIntent(command: String, mac: String): PendingIntent =
        PendingIntentUtil.getService(this, (command + mac).hashCode(),
            Intent(this, BluetoothService::class.java).putExtra(EXTRA_COMMAND, command).putExtra(EXTRA_MAC, mac),
            PendingIntent.FLAG_UPDATE_CURRENT)

    /** Replaces an earlier schedule of the same command for the sensor. */
    private fun schedule(command: String, mac: String, inSeconds: Long) =
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            CalendarUtil.getElapsedRealtime() + inSeconds * 1000, pendingIntent(command, mac))

    /**
     * Cancels the three per-sensor commands; COMMAND_STOP_SENSORS is never scheduled through these
     * methods and is left alone.
     */
    override fun cancelPendingIntentsForSensor(sensorMac: String) {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        listOf(COMMAND_CONNECT, COMMAND_RESCAN, COMMAND_FORCE_RECONNECT).forEach { alarmManager.cancel(pendingIntent(it, sensorMac)) }
    }

    override fun delayedRescanOfSensor(sensorMac: String) = schedule(COMMAND_RESCAN, sensorMac, RESCAN_DELAY_S)

    override fun delayedConnectToSensor(sensorMac: String) = schedule(COMMAND_CONNECT, sensorMac, CONNECT_DELAY_S)

    /** Each call moves the forced reconnect later, so it only happens when the sensor stays silent. */
    override fun delayedForceReconnect(sensorMac: String) = schedule(COMMAND_FORCE_RECONNECT, sensorMac, FORCE_RECONNECT_DELAY_S)

    /**
     * Builds the point and chooses FLOAT when it has float values, INT32 otherwise. It then
     * appends those values at the point's timestamp to a log with one column per data-type field.
     * Any exception, including one from build(), is logged and returns false.
     */
    override fun writeDataToUnisens(dataPoint: LanterenDataPoint.Builder): Boolean = try {
        val point = dataPoint.build()
        val isFloat = point.floatValues.isNotEmpty()
        // For a source S and a type T with fields x and y, the log is named S_T and has columns x
        // and y.
        val log = UnisensLogger.getValueLog(point.dataSource.name + "_" + point.dataType.name,
            point.dataType.fields.map { it.name }.toTypedArray(), if (isFloat) UnisensDataType.FLOAT else UnisensDataType.INT32)
        UnisensLogger.appendValue(log, point.timestamp, if (isFloat) point.floatValues else point.intValues)
        true
    } catch (e: Exception) {
        Timber.e(e, "Could not log a data point")
        false
    }

    companion object {
        const val EXTRA_COMMAND = "command"
        const val EXTRA_MAC = "mac"
        const val COMMAND_CONNECT = "connect"
        const val COMMAND_RESCAN = "rescan"
        const val COMMAND_FORCE_RECONNECT = "forceReconnect"
        const val COMMAND_STOP_SENSORS = "stopSensors"
        private const val NOTIFICATION_ID = 1203
        /**
         * Delays are in seconds: connect 5 s, rescan 60 s and forced reconnect 600 s, which is ten
         * minutes. schedule multiplies them by 1000 for the elapsed-realtime alarm.
         */
        private const val CONNECT_DELAY_S = 5L
        private const val RESCAN_DELAY_S = 60L
        private const val FORCE_RECONNECT_DELAY_S = 10 * 60L
    }
}
