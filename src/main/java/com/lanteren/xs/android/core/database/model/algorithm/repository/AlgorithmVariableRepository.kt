/*
 * Deletes and creates the variable rows of algorithms, logging any SQLException instead of passing
 * it on.
 */
package com.lanteren.xs.android.core.database.model.algorithm.repository

import android.util.Log
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable
import com.lanteren.xs.android.core.database.studyDatabaseHelperFromScope
import java.sql.SQLException
import timber.log.Timber

class AlgorithmVariableRepository(private val algorithmVariablesDao: Dao<AlgorithmVariable, Int>) {

    constructor() : this(studyDatabaseHelperFromScope().algorithmVariablesDao)

    fun deleteVariablesForAlgorithmId(algorithmId: Int) {
        try {
            val delete = algorithmVariablesDao.deleteBuilder()
            delete.where().eq(AlgorithmVariable.ALGORITHM_ID, algorithmId)
            // Removes every variable whose algorithm id matches; a failure is logged and not
            // reported to the caller.
            delete.delete()
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
        }
    }

    /** True when every variable was stored. */
    fun saveVariables(variables: List<AlgorithmVariable>): Boolean = try {
        // Rows are created one by one with no transaction, so a failure part way leaves the
        // earlier ones stored while the result is false.
        variables.forEach { algorithmVariablesDao.create(it) }
        true
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        false
    }
}
