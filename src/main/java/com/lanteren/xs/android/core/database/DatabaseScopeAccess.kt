package com.lanteren.xs.android.core.database

import com.lanteren.xs.android.core.di.DatabaseScope
import org.koin.java.KoinJavaComponent.getKoin

/** The study database helper of the current DatabaseScope, for repositories built without one. */
internal fun studyDatabaseHelperFromScope(): StudyDatabaseHelper =
    getKoin().get<DatabaseScope>().getFromScope(StudyDatabaseHelper::class.java)
