package com.lanteren.xs.android.core.database.model.repository

import android.util.Log
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.database.studyDatabaseHelperFromScope
import com.lanteren.xs.android.core.database.model.FlowNodeProperty
import java.sql.SQLException
import timber.log.Timber

class FlowNodePropertyRepository(private val flowNodePropertyDao: Dao<FlowNodeProperty, Int>) {

    constructor() : this(studyDatabaseHelperFromScope().flowNodePropertyDao)

    companion object {
        /** The upload node's property that says on which networks results are uploaded. */
        const val RETRY_BEHAVIOUR = "autoUpload"
    }

    /** The study's upload network rule ("Any", "Wlan", ...), or null when no node sets one. */
    fun getRetryBehaviour(): String? = try {
        flowNodePropertyDao.queryBuilder().where().eq("name", RETRY_BEHAVIOUR).queryForFirst()?.value
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        null
    }
}
