/*
 * Blocks on the WorkManager future for a unique work name and keeps only the entries whose state
 * is not finished, so ENQUEUED, RUNNING and BLOCKED work remains. The result is an empty list when
 * nothing is pending.
 */
package com.lanteren.xs.android.core.utils

import androidx.work.WorkInfo
import androidx.work.WorkManager

object WorkManagerUtil {
    fun getRunningWorkInfoList(
        workManager: WorkManager,
        uniqueWorkName: String
    ): List<WorkInfo> {
        // get() blocks the calling thread until WorkManager answers.
        val workInfos: List<WorkInfo> =
            workManager.getWorkInfosForUniqueWork(uniqueWorkName).get()

        val runningWorkInfos = ArrayList<WorkInfo>()

        for (workInfo in workInfos) {
            if (!workInfo.state.isFinished) {
                runningWorkInfos.add(workInfo)
            }
        }

        return runningWorkInfos
    }
}
