/*
 * Extension form of WorkManagerUtil.getRunningWorkInfoList that blocks the same way and returns
 * the same list.
 */
package com.lanteren.xs.android.core.utils

import androidx.work.WorkInfo
import androidx.work.WorkManager

fun WorkManager.getRunningWorkInfoList(uniqueWorkName: String): List<WorkInfo> {
    return WorkManagerUtil.getRunningWorkInfoList(this, uniqueWorkName)
}
