/*
 * The horizontal style is passed as the default style resource, which makes this a bar, and init
 * fixes max at 100. animateProgressTo animates setProgress from the current value and clamps the
 * target, so 130 becomes 100.
 */
package com.lanteren.xs.android.core.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * A horizontal progress bar (0..100) that moves to a new value in an animation.
 */
class LanterenAnimatedProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal) {

    init {
        max = 100
    }

    fun animateProgressTo(percent: Int, durationMillis: Long = 1000) {
        ObjectAnimator.ofInt(this, "progress", progress, percent.coerceIn(0, max)).apply {
            duration = durationMillis
            start()
        }
    }
}
