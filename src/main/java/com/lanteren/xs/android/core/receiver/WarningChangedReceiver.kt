package com.lanteren.xs.android.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lanteren.xs.android.core.database.model.StudyWarning
import com.lanteren.xs.android.core.database.model.repository.StudyWarningRepository
import com.lanteren.xs.android.core.di.DatabaseScope

import org.greenrobot.eventbus.EventBus
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import timber.log.Timber

/**
 * Keeps one warning of warningType in sync with permissionGrantedFunction on each broadcast. The
 * intent content is never read.
 */
class WarningChangedReceiver(
    private val warningType: StudyWarning.WarningType,
    private val permissionGrantedFunction: () -> Boolean
) : BroadcastReceiver(), KoinComponent {

    private val eventBus = EventBus.getDefault()

    override fun onReceive(context: Context, intent: Intent?) {
        // Resolved per broadcast from the DatabaseScope. This lookup sits outside the try, so its
        // failures are not caught below.
        val studyWarningRepository: StudyWarningRepository = get<DatabaseScope>().get<StudyWarningRepository>()
        try {
            if (permissionGrantedFunction()) {
                // the permission is granted. Check if there is a missing permission warning in the database. If there is, remove it
                val foundWarning = studyWarningRepository.getStudyWarningForType(warningType)
                foundWarning?.let { studyWarning ->
                    studyWarningRepository.deleteWarning(studyWarning)
                    // Posted only when a stored warning was actually removed, so a grant with no
                    // existing warning fires no event.
                    eventBus.post(WarningsUpdatedEvent(studyWarning, isWarningAdded = false))
                }
            } else {
                // the permission is revoked. Create the warning if it does not already exist in the database
                val studyWarning = StudyWarning(warningType)
                studyWarningRepository.createOrUpdate(studyWarning)
                // Posted on every revoked broadcast, even when createOrUpdate found the warning
                // already present.
                eventBus.post(WarningsUpdatedEvent(studyWarning, isWarningAdded = true))
            }
        } catch (e: Exception) {
            // Repository and event failures are logged and swallowed so onReceive returns
            // normally.
            Timber.e(e)
        }
    }
}
