package com.lanteren.xs.android.core.di

import android.util.Log
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.lanteren.xs.android.core.database.LogRecordDatabaseHelper
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.getOrCreateScope
import org.koin.core.scope.Scope
import timber.log.Timber

/**
 * Holds the dependencies that need the study database. Closing it closes the log database helper,
 * releases the study database helper and closes the scope.
 */
class DatabaseScope : KoinScopeComponent {
    override val scope: Scope by getOrCreateScope()

    init {
        Log.e(DatabaseScope::class.simpleName, "Started database scope")
    }

    /**
     * The log helper must be fetched before scope.close(), because nothing can be resolved from a
     * closed scope.
     */
    fun close() {
        Timber.e("Stopped database scope")

        scope.get<LogRecordDatabaseHelper>().close()
        // Gives back the one helper count taken in studyDatabaseHelper.
        OpenHelperManager.releaseHelper()
        scope.close()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getFromScope(clazz: Class<T>): T = scope.get(clazz.kotlin)
}
