/*
 * Writes the given issue description to the presenter's issue-description path inside an async
 * job, then notifies the view on the main dispatcher.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.issueFileJob(
    presenter: DebugLogGenerateFilesPresenter,
    issueDescription: String
): Deferred<Unit> {
    return async {
        presenter.logFileCreator.createIssueFile(
            issueDescription,
            presenter.issueDescriptionPath
        )
        // Reached only after the file call returns; if that call throws, the view is never
        // notified.
        launch(Dispatchers.Main) {
            presenter.view.finishGenerateIssueFile()
        }
    }
}
