/*
 * Wraps the warning DAO with create-or-update, lookup by warningType and delete, logging any
 * SQLException instead of throwing it. Replacement in createOrUpdate depends on the entity's id,
 * since ORMLite matches an existing row by id.
 */
package com.lanteren.xs.android.core.database.model.repository

import android.util.Log
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.database.model.StudyWarning
import java.sql.SQLException
import timber.log.Timber

class StudyWarningRepository(private val warningDao: Dao<StudyWarning, Int>) {

    /** One row per type (the id is the type's ordinal): an existing warning is replaced. */
    fun createOrUpdate(studyWarning: StudyWarning) {
        try {
            warningDao.createOrUpdate(studyWarning)
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
        }
    }

    fun getStudyWarningForType(warningType: StudyWarning.WarningType): StudyWarning? = try {
        // Returns the first matching row, or null both when none exists and when the query fails.
        warningDao.queryBuilder().where().eq("warningType", warningType).queryForFirst()
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        null
    }

    fun deleteWarning(studyWarning: StudyWarning) {
        try {
            warningDao.delete(studyWarning)
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
        }
    }
}
