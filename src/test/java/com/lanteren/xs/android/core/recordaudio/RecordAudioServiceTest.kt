/*
 * Records through RecordAudioService with a scripted microphone and media store, then ends the
 * recording by replaying the alarm the service scheduled. Robolectric builds the provider
 * registered under the media authority from its class, so it shares file and saved with the test
 * through the companion object. The provider stores the display name of the inserted item and
 * writes that item's bytes to file. The service signals the end through the binder's
 * finishedListener. The saved file must then begin with a WAV header.
 */
package com.lanteren.xs.android.core.recordaudio

import android.app.AlarmManager
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.XML2DatabasePopulator
import com.lanteren.xs.android.core.di.databaseScopeModule
import com.lanteren.xs.android.core.di.studyScopeModule
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/** A timed recording: the alarm set for its duration stops it, and the WAV file is saved to the media store. */
@RunWith(RobolectricTestRunner::class)
class RecordAudioServiceTest {

    /** The media store: keeps what is written to a new item in a file. */
    class MediaStoreProvider : ContentProvider() {
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Keeps the display name the service gives the new item; the Uri returned for it
            // always ends in id 1.
            saved = values!!.getAsString("_display_name")
            return Uri.withAppendedPath(uri, "1")
        }
        /**
         * Every item's content goes to the one test file, opened in whatever mode the service asks
         * for.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
        /**
         * Queries return no cursor, and deletes and updates touch no rows; the service's save only
         * needs insert and openFile.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @After
    fun stopKoin() {
        // Koin is global, so it is stopped after each test to let a later one start it; the scope
        // modules are unloaded first.
        KoinJavaComponent.getKoin().unloadModules(listOf(databaseScopeModule, studyScopeModule))
        GlobalContext.stopKoin()
    }

    @Test
    fun theAlarmEndsTheRecordingAndTheFileIsSaved() {
        val app = ApplicationProvider.getApplicationContext<lanterenXS>()
        // This is set before the provider can be asked to open it, since the field is lateinit.
        file = File(app.cacheDir, "media-1")
        // a coupled study: its data set logs the recording's events
        val study = File(app.filesDir, "CurrentStudy.xml")
        javaClass.getResourceAsStream("/example-study.xml")!!.use { input -> study.outputStream().use { input.copyTo(it) } }
        XML2DatabasePopulator().Populate(app, study.path, app.dbHelper)
        KoinJavaComponent.getKoin().loadModules(listOf(studyScopeModule))
        // Registering under MediaStore's authority media sends the service's media-store calls to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val service = Robolectric.buildService(RecordAudioService::class.java).create().get()
        // The service is created and bound but never started, so the alarm's intent below is its
        // first onStartCommand.
        val binder = service.onBind(null) as RecordAudioContract.Binder
        var finished = false
        binder.finishedListener = { finished = true }

        // the microphone: 10 ms of silence a read
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                // Reporting the full requested size makes every read look like a full buffer.
                return sizeInBytes
            }
        })
        binder.recordAudio(5, "interview", true, 60, null)
        // single() also checks that the recording scheduled exactly one alarm.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        // A floor of 59,000 ms instead of an exact time allows for the time that passed after the
        // alarm was set.
        assertTrue(alarm.triggerAtTime >= SystemClock.elapsedRealtime() + 59_000)
        // At 10 ms a read, 200 ms leaves room for about twenty reads before the stop.
        Thread.sleep(200)

        // Robolectric only records alarms, so the alarm's saved intent is handed to onStartCommand
        // by hand as start id 2.
        service.onStartCommand(shadowOf(alarm.operation).savedIntent, 0, 2)
        assertTrue(finished)
        assertEquals("interview", saved)
        // The first four bytes of a WAV file are the ASCII text RIFF.
        assertEquals("RIFF", file.readBytes().copyOf(4).decodeToString())
    }

    companion object {
        lateinit var file: File
        var saved: String? = null
    }
}
