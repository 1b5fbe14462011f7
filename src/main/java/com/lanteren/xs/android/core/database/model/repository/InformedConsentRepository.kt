package com.lanteren.xs.android.core.database.model.repository

import android.util.Log
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.database.model.InformedConsent
import java.sql.SQLException
import timber.log.Timber

/** Whether the participant accepted the study's informed consent (the first consent row). */
class InformedConsentRepository(private val informedConsentDao: Dao<InformedConsent, Int>) {

    private fun consent(): InformedConsent? = try {
        informedConsentDao.queryForAll().firstOrNull()
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        null
    }

    /** False when the study has no consent row. */
    fun isInformedConsentAccepted(): Boolean = consent()?.accepted ?: false

    fun setInformedConsent(accepted: Boolean) {
        val consent = consent() ?: return
        consent.accepted = accepted
        try {
            informedConsentDao.update(consent)
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
        }
    }
}
