package com.lanteren.xs.android.core.database.model.gamification.repository

import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.database.model.gamification.GamificationLevel
import com.lanteren.xs.android.core.database.model.gamification.GamificationScoreEntry
import com.lanteren.xs.android.core.database.model.gamification.GamificationStreak
import com.lanteren.xs.android.core.database.studyDatabaseHelperFromScope
import com.lanteren.xs.android.core.gamification.GamificationController.GamificationEvent

/**
 * Score, levels and streaks. The score is the newScore of the latest score entry; the current
 * streak is the streak with the highest minimumCount reached by the forms completed since the
 * last missed alarm or form.
 */
class GamificationRepository(
    private val levelDao: Dao<GamificationLevel, Int>,
    private val streakDao: Dao<GamificationStreak, Int>,
    private val scoreDao: Dao<GamificationScoreEntry, Int>
) {

    constructor() : this(
        studyDatabaseHelperFromScope().gamificationLevelDao,
        studyDatabaseHelperFromScope().gamificationStreakDao,
        studyDatabaseHelperFromScope().gamificationScoreEntryDao
    )

    private fun latestEntries() =
        scoreDao.queryBuilder().orderBy(GamificationScoreEntry.MILLIS, false).orderBy("id", false).query()

    val actualScore: Int
        get() = latestEntries().firstOrNull()?.newScore ?: 0

    /** Forms completed in a row, counted back to the last missed one. */
    private val formsCompletedInARow: Int
        get() = latestEntries().asSequence()
            .filter { it.event != GamificationEvent.CUSTOM_SCORE_MODIFICATION }
            .takeWhile { it.event == GamificationEvent.FORM_COMPLETED }
            .count()

    /** Without a reached streak: a streak of length 0 and multiplier 1. */
    val currentStreak: GamificationStreak
        get() {
            val count = formsCompletedInARow
            return streakDao.queryForAll().filter { it.minimumCount <= count }.maxByOrNull { it.minimumCount }
                ?: GamificationStreak("", 0, 1f)
        }

    val streakMultiplier: Float
        get() = currentStreak.multiplier

    val currentLevel: GamificationLevel
        get() = getLevel(actualScore)

    /** The score gathered since millis: the current score less the score before millis. */
    fun getOldScoreFrom(millis: Long): Int {
        val before = scoreDao.queryBuilder().orderBy(GamificationScoreEntry.MILLIS, false).orderBy("id", false)
            .where().lt(GamificationScoreEntry.MILLIS, millis).queryForFirst()
        return actualScore - (before?.newScore ?: 0)
    }

    /**
     * The level whose range holds the score (lower limit inclusive, upper exclusive; a missing
     * limit is open). Below every level the lowest, above every level the highest.
     */
    fun getLevel(score: Int): GamificationLevel {
        val levels = levelDao.queryForAll().sortedBy { it.lowerLevelLimit ?: Int.MIN_VALUE }
        return levels.firstOrNull {
            (it.lowerLevelLimit ?: Int.MIN_VALUE) <= score && score < (it.upperLevelLimit ?: Int.MAX_VALUE)
        } ?: (if (levels.isNotEmpty() && score < (levels.first().lowerLevelLimit ?: Int.MIN_VALUE)) levels.first() else levels.lastOrNull())
        ?: GamificationLevel("", 0, Int.MAX_VALUE)
    }

    /** Replaces the stored streaks. */
    fun saveStreakList(streaks: Collection<GamificationStreak>) {
        streakDao.deleteBuilder().delete()
        streaks.forEach { streakDao.create(it) }
    }

    /** Replaces the stored levels. */
    fun saveLevelList(levels: Collection<GamificationLevel>) {
        levelDao.deleteBuilder().delete()
        levels.forEach { levelDao.create(it) }
    }

    fun createGamificationScoreEvent(entry: GamificationScoreEntry) {
        scoreDao.create(entry)
    }
}
