/*
 * Computes and records gamification scores, streaks and levels on top of GamificationRepository,
 * which holds all stored data. Each score change becomes a timestamped entry holding both the
 * applied delta and the resulting total. Gains are scaled by the repository's streak multiplier,
 * while losses apply unscaled. Streak and level definitions arrive as JSON lists, are parsed with
 * Gson and are stored only when nonempty.
 */
package com.lanteren.xs.android.core.gamification

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.core.database.model.gamification.GamificationLevel
import com.lanteren.xs.android.core.database.model.gamification.GamificationScoreEntry
import com.lanteren.xs.android.core.database.model.gamification.GamificationStreak
import com.lanteren.xs.android.core.database.model.gamification.repository.GamificationRepository
import java.lang.reflect.Type
import kotlin.math.roundToInt
import org.joda.time.DateTime

class GamificationController {

    private val repository: GamificationRepository
    private val gson = Gson()
    private val streakType: Type
    private val levelType: Type
    val currentStreak: GamificationStreak
        get() = repository.currentStreak
    val currentLevel: GamificationLevel
        get() = repository.currentLevel
    val score: Int
        get() = repository.actualScore
    private val streakMultiplier: Float
        get() = repository.streakMultiplier

    enum class GamificationEvent {
        FORM_COMPLETED,
        ALARM_OR_FORM_NOT_COMPLETED,
        CUSTOM_SCORE_MODIFICATION
    }

    init {
        repository = GamificationRepository()
        // The TypeTokens keep the generic element types, so Gson builds GamificationStreak and
        // GamificationLevel objects instead of untyped maps.
        streakType = object : TypeToken<List<GamificationStreak>>() {}.type
        levelType = object : TypeToken<List<GamificationLevel>>() {}.type
    }

    fun getGatheredScoreSince(millis: Long): Int {
        return repository.getOldScoreFrom(millis)
    }

    fun getLevel(score: Int): GamificationLevel {
        return repository.getLevel(score)
    }

    fun setStreaks(streaks: String) {
        val streaksList = gson.fromJson<Collection<GamificationStreak>>(streaks, streakType)
        // A null result from JSON null or an empty list leaves the stored streaks as they are.
        if (streaksList != null && streaksList.isNotEmpty()) {
            repository.saveStreakList(streaksList)
        }
    }

    private fun alterScore(event: GamificationEvent?, scoreToAddOrRemove: Int) {
        // For example, multiplier 1.5 and +7 gives 10.5, which roundToInt rounds to 11; -5 stays
        // -5, and 0 passes through unchanged.
        val scoreToAlter = if (scoreToAddOrRemove > 0) (streakMultiplier * scoreToAddOrRemove).roundToInt() else scoreToAddOrRemove
        val actualScore = score
        val newScore = actualScore + scoreToAlter
        val scoreEvent = GamificationScoreEntry(DateTime.now().millis, event, scoreToAlter, newScore)
        repository.createGamificationScoreEvent(scoreEvent)
    }

    fun alterScoreAndCheckLevelUp(gamificationEvent: GamificationEvent, scoreDelta: Int): Boolean {
        val actualLevel = getLevel(score)
        alterScore(gamificationEvent, scoreDelta)
        val newLevel = getLevel(score)
        // Counts as a level up when the old upper limit is at or below the new lower limit; for
        // example, old 0..100 and new 100..200 gives true. Both limits must be non-null, or the !!
        // throws.
        return actualLevel.upperLevelLimit!! <= newLevel.lowerLevelLimit!!
    }

    fun setLevel(level: String) {
        val levelList = gson.fromJson<Collection<GamificationLevel>>(level, levelType)
        if (levelList != null && levelList.isNotEmpty()) {
            // The JSON is parsed a second time for the save instead of reusing levelList.
            repository.saveLevelList(gson.fromJson(level, levelType))
        }
    }
}
