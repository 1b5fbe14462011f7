/*
 * Starts a minimal Koin context whose DatabaseScope offers the study and log-record database
 * helpers, then plants LanterenLogTree in Timber. The first test checks that each log call becomes
 * a row in the log-record table. Each row keeps the formatted message, a toString ending in
 * priority letter, tag and message, and ids that rise. The second test checks that logging after
 * Koin is stopped does not throw. tearDown uproots all trees and closes the scope only while a
 * Koin context still exists.
 */
package com.lanteren.xs.android.core.utils.logging

import android.app.Application
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.lanteren.xs.android.core.database.LogRecordDatabaseHelper
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.di.DatabaseScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanterenLogTreeTest {

    @Before
    fun setUp() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module {
                single { DatabaseScope() }
                scope<DatabaseScope> {
                    // Both helpers are scoped, so each DatabaseScope instance gets one helper of
                    // each kind, created when first requested.
                    scoped { OpenHelperManager.getHelper(androidContext(), StudyDatabaseHelper::class.java) }
                    scoped { LogRecordDatabaseHelper.getHelper(androidContext()) }
                }
            })
        }
    }

    @After
    fun tearDown() {
        Timber.uprootAll()
        // getOrNull is null after the second test has already closed the scope and stopped Koin,
        // so nothing is closed or stopped twice.
        GlobalContext.getOrNull()?.let {
            it.get<DatabaseScope>().close()
            stopKoin()
        }
    }

    @Test
    fun logLinesBecomeLogRecordsThatTheDebugLogWritesOut() {
        Timber.plant(LanterenLogTree(20000))
        // Timber formats the %d argument before the tree sees the line, so the stored message
        // holds 404.
        Timber.tag("Coupling").e("Study download failed: %d", 404)
        Timber.tag("Sampling").i("started")

        val records = getKoin().get<DatabaseScope>().getFromScope(LogRecordDatabaseHelper::class.java)
            .logRecordDao.queryForAll()
        assertEquals(listOf("Study download failed: 404", "started"), records.map { it.message })
        // The record's own toString is the failure message; the expected suffix is priority letter
        // E, a slash, the tag, a colon and the message.
        assertTrue(records[0].toString(), records[0].toString().endsWith(" E/Coupling: Study download failed: 404"))
        // Ids rise in insertion order, so the error line is stored before the info line.
        assertTrue(records[1].id > records[0].id)
    }

    @Test
    fun withoutADatabaseTheTreeDropsTheLineInsteadOfFailing() {
        // Closing the scope and stopping Koin first leaves the tree with no database to reach.
        getKoin().get<DatabaseScope>().close()
        stopKoin()
        Timber.plant(LanterenLogTree(20000))
        // The test passes as long as this call returns without throwing.
        Timber.e("still running")
    }
}
