/*
 * Thin wrappers over ActivityManager's process exit history, which needs Android 11. One returns
 * every record and one returns the latest. getReasonText turns a record's reason code into the
 * constant's name as text.
 */
@file:JvmName("ApplicationExitInfoUtilKt")

package com.lanteren.xs.android.core.utils

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Build
import androidx.annotation.RequiresApi

/** All recorded exit reasons of the package, newest first. */
@RequiresApi(Build.VERSION_CODES.R)
fun getAllExitInfos(activityManager: ActivityManager, packageName: String): List<ApplicationExitInfo> =
    activityManager.getHistoricalProcessExitReasons(packageName, 0, 0)

/**
 * A pid of 0 matches any process, and a maximum of 1 asks for only the newest record. An empty
 * history gives null.
 */
@RequiresApi(Build.VERSION_CODES.R)
fun getLastExitInfo(activityManager: ActivityManager, packageName: String): ApplicationExitInfo? =
    activityManager.getHistoricalProcessExitReasons(packageName, 0, 1).firstOrNull()

/**
 * A code not matched below keeps its number, so a reason of 99 reads "UNKNOWN (99)".
 */
@RequiresApi(Build.VERSION_CODES.R)
fun getReasonText(info: ApplicationExitInfo): String = when (info.reason) {
    ApplicationExitInfo.REASON_ANR -> "ANR"
    ApplicationExitInfo.REASON_CRASH -> "CRASH"
    ApplicationExitInfo.REASON_CRASH_NATIVE -> "CRASH_NATIVE"
    ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "DEPENDENCY_DIED"
    ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "EXCESSIVE_RESOURCE_USAGE"
    ApplicationExitInfo.REASON_EXIT_SELF -> "EXIT_SELF"
    ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "INITIALIZATION_FAILURE"
    ApplicationExitInfo.REASON_LOW_MEMORY -> "LOW_MEMORY"
    ApplicationExitInfo.REASON_OTHER -> "OTHER"
    ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "PERMISSION_CHANGE"
    ApplicationExitInfo.REASON_SIGNALED -> "SIGNALED"
    ApplicationExitInfo.REASON_USER_REQUESTED -> "USER_REQUESTED"
    ApplicationExitInfo.REASON_USER_STOPPED -> "USER_STOPPED"
    else -> "UNKNOWN (" + info.reason + ")"
}
