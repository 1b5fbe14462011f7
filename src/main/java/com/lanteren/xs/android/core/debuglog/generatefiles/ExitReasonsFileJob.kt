/*
 * Writes the view's app exit information to the presenter's exit-reasons path inside an async job,
 * then notifies the view on the main dispatcher.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.exitReasonsFileJob(
    presenter: DebugLogGenerateFilesPresenter
): Deferred<Unit> {
    return async {
        presenter.logFileCreator.createExitReasonsFile(
            presenter.view.getAppExitInfo(),
            presenter.exitReasonsPath
        )
        // Awaiting the returned Deferred also waits for this child view update.
        launch(Dispatchers.Main) {
            presenter.view.finishExitReasonsLogView()
        }
    }
}
