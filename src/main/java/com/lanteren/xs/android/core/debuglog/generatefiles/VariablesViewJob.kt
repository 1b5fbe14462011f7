/*
 * Creates no file: the async job only notifies the view on the main dispatcher, giving the same
 * Deferred shape as the file jobs.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.variablesViewJob(
    presenter: DebugLogGenerateFilesPresenter
): Deferred<Unit> {
    // Completes only once its child launch has run.
    return async {
        launch(Dispatchers.Main) {
            presenter.view.finishVariablesView()
        }
    }
}
