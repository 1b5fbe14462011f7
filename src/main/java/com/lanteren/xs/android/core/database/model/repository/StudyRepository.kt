/*
 * Reads and updates the study row with the lowest id, treating it as the current study. Database
 * errors are logged and become null or a skipped update, so callers never see SQLException.
 */
package com.lanteren.xs.android.core.database.model.repository

import android.util.Log
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.database.model.Study
import java.sql.SQLException
import timber.log.Timber

/** The current study: the first row of the study table. */
class StudyRepository(private val studyDao: Dao<Study, Int>) {

    fun getCurrentStudy(): Study? = try {
        // Ascending id order makes the oldest row win when the table holds more than one.
        studyDao.queryBuilder().orderBy("id", true).queryForFirst()
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        null
    }

    /** 0 without a study. */
    fun getAmountOfUnreadMessages(): Int = getCurrentStudy()?.amountOfUnreadMessages ?: 0

    /** Does nothing without a study. */
    fun setAmountOfUnreadMessages(amountOfUnreadMessages: Int) {
        // The count is changed on the fetched object and then written back. A failed write is only
        // logged.
        val study = getCurrentStudy() ?: return
        study.amountOfUnreadMessages = amountOfUnreadMessages
        try {
            studyDao.update(study)
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
        }
    }
}
