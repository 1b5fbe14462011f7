/*
 * Reports device traits by parsing /proc/cpuinfo into a key/value map and testing its Hardware
 * entry, by reading the notification and ringer state, and by decoding a Gson-stored
 * DokiManufacturer from default shared preferences. No state is kept between calls, and each
 * cpuinfo check reads the file again.
 */
package com.lanteren.xs.android.core.utils

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import dev.doubledot.doki.api.models.DokiManufacturer
import java.io.File
import java.util.HashMap
import java.util.Scanner

object DeviceInfoUtil {
    private fun getCpuInfoMap(): Map<String?, String?> {
        val cpuInfoMap: MutableMap<String?, String?> = HashMap()
        try {
            Scanner(File("/proc/cpuinfo")).use { scan ->
                while (scan.hasNextLine()) {
                    val line = scan.nextLine()
                    // Lines without ": " are skipped, and text after a second ": " is dropped;
                    // e.g. "Hardware\t: abc" becomes key "Hardware", value "abc" once trimmed.
                    val pairs = line.split(": ").toTypedArray()
                    if (pairs.size > 1) {
                        val key = pairs[0].trim { it <= ' ' }
                        val value = pairs[1].trim { it <= ' ' }
                        // A key that appears more than once keeps its last value.
                        cpuInfoMap[key] = value
                    }
                }
            }
        } catch (e: Exception) {
            // On a read failure the entries parsed so far, possibly none, are returned.
            Log.e("DeviceUtil", Log.getStackTraceString(e))
        }
        return cpuInfoMap
    }

    private fun getHardwareManufacturer(): String? {
        val cpuInfoMap = getCpuInfoMap()
        return cpuInfoMap["Hardware"]
    }

    @JvmStatic
    fun isDNDModeEnabled(context: Context): Boolean {
        if (AndroidVersionUtil.isEqualOrHigher(23)) {
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            val interruptionFilter = notificationManager.currentInterruptionFilter
            // Any filter other than ALL, the unknown value included, counts as do-not-disturb;
            // with ALL the ringer check decides.
            if (interruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL) {
                return true
            }
        }
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT
    }

    /**
     * True only when a Hardware entry exists and contains "MT" (case-sensitive); the null check
     * and contains each re-read /proc/cpuinfo.
     */
    @JvmStatic
    val isMediaThek: Boolean
        get() = getHardwareManufacturer() != null && getHardwareManufacturer()!!
            .contains("MT")

    @JvmStatic
    fun isSuspiciousDevice(context: Context): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val manufacturerInfo = preferences.getString(MANUFACTURER_INFORMATION_KEY, null)
        if (manufacturerInfo != null) {
            val dokiManufacturer = Gson().fromJson(
                manufacturerInfo,
                DokiManufacturer::class.java
            )
            // E.g. a stored award of 2 returns false, 3 returns true; no stored string also
            // returns false.
            if (dokiManufacturer.award >= 3) {
                return true
            }
        }
        return false
    }

    const val MANUFACTURER_INFORMATION_KEY: String = "MANUFACTURER_INFORMATION"
}
