package com.lanteren.xs.android.core.receiver

import com.lanteren.xs.android.core.database.model.StudyWarning

/** Posted on EventBus when a study warning was added (isWarningAdded) or removed. */
data class WarningsUpdatedEvent(val studyWarning: StudyWarning, val isWarningAdded: Boolean)
