/*
 * Schedules AlarmManager alarms and chooses the scheduling API from the OS version and the granted
 * permissions. When allowed it sets exact alarms. On S and later without permission it warns the
 * user and falls back to an inexact allow-while-idle alarm, and between M and S it uses
 * alarm-clock alarms. Context and PermissionUtil come from Koin through get(), so Koin must be
 * started before any call. The two wrappers turn a delay in seconds or a Calendar into a trigger
 * time.
 */
package com.lanteren.xs.android.core.utils

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.lanteren.xs.android.core.activities.HomeScreenActivity
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import timber.log.Timber
import java.util.Calendar
import java.util.Date

object AlarmManagerUtil : KoinComponent {

    private fun logTime(type: Int, triggerAtMillis: Long) {
        when (type) {
            AlarmManager.RTC, AlarmManager.RTC_WAKEUP         -> Timber.log(Log.DEBUG, "Alarm scheduled at: ${Date(triggerAtMillis)}")
            AlarmManager.ELAPSED_REALTIME, AlarmManager.ELAPSED_REALTIME_WAKEUP -> {
                // Maps an elapsed-realtime trigger onto wall-clock time: with wall time 1,000,000
                // ms, elapsed time 50,000 and a trigger of 80,000, it logs 1,030,000.
                val currentTimeInMillis =
                    CalendarUtil.getCurrentTimeInMillis() + (triggerAtMillis - CalendarUtil.getElapsedRealtime())
                Timber.log(Log.DEBUG, "Alarm scheduled at: ${Date(currentTimeInMillis)}")
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @JvmStatic
    fun setAlarm(alarmManager: AlarmManager, type: Int, pendingIntent: PendingIntent, triggerAtMillis: Long) {
        logTime(type, triggerAtMillis)
        // Short-circuiting means canScheduleExactAlarms, which exists only from S on, is called
        // only when the version check before it has passed.
        tryAllowWhileIdleAlarm@ if (AndroidVersionUtil.isLower(Build.VERSION_CODES.M) ||
            (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S) && alarmManager.canScheduleExactAlarms()) ||
            (AndroidVersionUtil.isHigher(Build.VERSION_CODES.S) && get<PermissionUtil>().hasBatteryOptimizationPermission(get<Context>()))) {
            alarmManager.setExact(type, triggerAtMillis, pendingIntent)
        } else if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S)) {
            Timber.e(Exception("Schedule Alarm Permissions Missing!"), "Schedule Alarm Permissions Missing!")
            get<Context>().showToast("Permissions to run this study properly are missing!", Toast.LENGTH_LONG)
            alarmManager.setAndAllowWhileIdle(type, triggerAtMillis, pendingIntent)
        } else {
            // This is the M-to-below-S case. A type outside the four listed schedules nothing,
            // because this when has no else branch.
            when (type) {
                AlarmManager.RTC, AlarmManager.RTC_WAKEUP -> {
                    setAlarmForDozeDevices(alarmManager, pendingIntent, triggerAtMillis)
                }
                AlarmManager.ELAPSED_REALTIME,
                AlarmManager.ELAPSED_REALTIME_WAKEUP -> {
                    // setAlarmClock takes wall-clock time, so elapsed triggers are converted the
                    // same way as in logTime before they are handed over.
                    val currentTimeInMillis =
                        CalendarUtil.getCurrentTimeInMillis() + (triggerAtMillis - CalendarUtil.getElapsedRealtime())
                    setAlarmForDozeDevices(alarmManager, pendingIntent, currentTimeInMillis)
                }
            }
        }
    }


    private fun setAlarmForDozeDevices(alarmManager: AlarmManager, pendingIntent: PendingIntent, triggerAtMillis: Long) {
        val context: Context = get()
        val intent = Intent(context, HomeScreenActivity::class.java)
        val immutable = PendingIntent.FLAG_UPDATE_CURRENT
        // The request code is the current millis cut down to an Int, so calls made at different
        // moments get separate PendingIntents for the alarm-clock show intent.
        val activityPendingIntent =
            PendingIntentUtil.getActivity(context,
                System.currentTimeMillis().toInt(),
                intent,
                immutable,
                false)
        alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(triggerAtMillis, activityPendingIntent), pendingIntent)
    }

    @JvmStatic
    fun setElapsedWakeupAlarm(alarmManager: AlarmManager, pendingIntent: PendingIntent, inSeconds: Long) {
        setAlarm(alarmManager,
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            pendingIntent,
            CalendarUtil.getElapsedRealtime() + inSeconds * 1000)
    }

    @JvmStatic
    fun setRtcWakeupAlarm(alarmManager: AlarmManager, pendingIntent: PendingIntent, calendar: Calendar) {
        setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, pendingIntent, calendar.timeInMillis)
    }

}
