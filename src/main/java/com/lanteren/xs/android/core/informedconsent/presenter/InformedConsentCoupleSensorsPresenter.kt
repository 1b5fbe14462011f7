/*
 * Steps a cursor through the flow node ids of the study's algorithms, which are loaded once when
 * the presenter is built. navigateToNextAlgorithm advances the cursor through getNextAlgorithmId
 * and tells the view which algorithm to show and whether it is the last. moveToPrevious and
 * setActualAlgorithmId move the cursor back.
 */
package com.lanteren.xs.android.core.informedconsent.presenter

import android.util.Log
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentCoupleSensorsContract
import java.sql.SQLException
import timber.log.Timber

/**
 * Keeps the position in the study's algorithms while the participant couples a sensor for each. The position is
 * -1 before the first algorithm's screen.
 */
class InformedConsentCoupleSensorsPresenter(
    private val view: InformedConsentCoupleSensorsContract.View,
    private val algorithmDao: Dao<Algorithm, Int>,
) : InformedConsentCoupleSensorsContract.Presenter {

    /**
     * A failed query is logged and leaves the list empty, so hasNextAlgorithm is false from the
     * start and no screen is shown.
     */
    private val algorithmIds: List<Int> = try {
        algorithmDao.queryForAll().map { it.flowNodeId }
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
        emptyList()
    }

    private var position = -1

    override fun start() {}

    override fun stop() {}

    /**
     * With ids [7, 9]: at positions -1 and 0 a next one exists; at 1 there is none.
     */
    override fun hasNextAlgorithm(): Boolean = position + 1 < algorithmIds.size

    override fun navigateToNextAlgorithm(): Boolean {
        if (!hasNextAlgorithm()) return false
        val algorithmId = getNextAlgorithmId()
        // The position has already advanced here, so this check tells whether the algorithm just
        // chosen is the last.
        view.navigateTo(algorithmId, !hasNextAlgorithm())
        return true
    }

    override fun dropSensorTables() {
        try {
            StudyDatabaseHelper.clearSensorTables(algorithmDao.connectionSource)
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
        }
    }

    override fun moveToPrevious() {
        // The cursor never goes below -1.
        if (position >= 0) position--
    }

    /**
     * The cursor moves before the read; past the end this throws IndexOutOfBoundsException with
     * position already incremented.
     */
    override fun getNextAlgorithmId(): Int = algorithmIds[++position]

    /**
     * Gives -1 before the first algorithm.
     */
    override fun getActualAlgorithmId(): Int = algorithmIds.getOrElse(position) { -1 }

    override fun setActualAlgorithmId(actualAlgorithmId: Int) {
        // An id not in the list makes indexOf return -1, which puts the cursor back before the
        // first algorithm.
        position = algorithmIds.indexOf(actualAlgorithmId)
    }
}
