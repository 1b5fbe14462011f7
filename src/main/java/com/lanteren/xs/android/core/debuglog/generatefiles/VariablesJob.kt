/*
 * Writes the variables file through the presenter's file creator, then on the main dispatcher
 * posts a log line to the presenter's view.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.writeVariablesFile(presenter: DebugLogGenerateFilesPresenter) {
    presenter.logFileCreator.createVariablesFile(presenter.variablesPath)
    launch(Dispatchers.Main) {
        // The message depends only on whether variablesPath is non-null, not on anything returned
        // by createVariablesFile.
        if (presenter.variablesPath != null)
            presenter.view.post {
                presenter.view.log(
                    LogLevel.MINIMAL, "☑\ufe0f Variables written"
                )
            }
        else
            presenter.view.post {
                presenter.view.log(
                    LogLevel.ERROR,
                    "❌ Failed to write Variables"
                )
            }
    }
}
