package com.lanteren.xs.android.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.ItemDisplayGamificationScoreBinding
import com.lanteren.xs.android.core.gamification.GamificationController
import org.joda.time.DateTime

/**
 * The participant's score (item_display_gamification_score): the score counted up, the way
 * through the current level, the level's name, the score gathered today and the current streak.
 */
class GamificationScoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val binding: ItemDisplayGamificationScoreBinding =
        ItemDisplayGamificationScoreBinding.inflate(LayoutInflater.from(context), this, true)

    fun showScore(controller: GamificationController) {
        val score = controller.score
        val level = controller.currentLevel
        val lower = level.lowerLevelLimit ?: 0
        val upper = level.upperLevelLimit
        // The share of the level's range reached; an open level counts as full.
        val percent = if (upper == null || upper <= lower) 100 else (score - lower) * 100 / (upper - lower)

        binding.countAnimationTextView.countAnimation(0, score)
        binding.animatedProgressBar.animateProgressTo(percent)
        binding.currentLevelView.text = level.name
        binding.gatheredScoreView.text = context.getString(
            R.string.gamification_gathered_today,
            controller.getGatheredScoreSince(DateTime.now().withTimeAtStartOfDay().millis)
        )
        val streak = controller.currentStreak
        binding.streakView.text = if (streak.minimumCount == 0) context.getString(R.string.gamification_no_streak)
        else context.getString(R.string.gamification_streak, streak.name, streak.multiplier)
    }
}
