/*
 * Writes a logcat file to the presenter's logcat path inside an async job, then notifies the view
 * on the main dispatcher.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.logcatFileJob(
    presenter: DebugLogGenerateFilesPresenter
): Deferred<Unit> {
    return async {
        presenter.logFileCreator.createLogcatFile(presenter.logcatFilePath)
        // Only this view call is moved to Main; the file write above keeps the receiver scope's
        // dispatcher.
        launch(Dispatchers.Main) {
            presenter.view.finishAndroidLogView()
        }
    }
}
