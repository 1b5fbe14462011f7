/*
 * Writes a log file to the presenter's lanteren log path inside an async job, then notifies the
 * view on the main dispatcher.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.lanterenLogFileJob(
    presenter: DebugLogGenerateFilesPresenter
): Deferred<Unit> {

    return async {
        // Runs in the receiver scope's context, not on Main.
        presenter.logFileCreator.createLanterenLogFile(presenter.lanterenLogPath)
        launch(Dispatchers.Main) {
            presenter.view.finishLanterenLogView()
        }
    }
}
