/*
 * Shows the score view in its own layout under a fixed title. The score is drawn in onResume
 * rather than onCreate, so a fresh GamificationController is handed to the view each time the
 * screen returns to the front.
 */
package com.lanteren.xs.android.core.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.ActivityGamificationBinding
import com.lanteren.xs.android.core.gamification.GamificationController

/**
 * Opened from LogGamificationScore's level-up notification: shows the study's gamification score.
 */
class GamificationScoreActivity : AppCompatActivity() {
    private lateinit var binding: ActivityGamificationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGamificationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(R.string.gamification_title)
    }

    override fun onResume() {
        super.onResume()
        binding.gamificationScoreView.showScore(GamificationController())
    }
}
