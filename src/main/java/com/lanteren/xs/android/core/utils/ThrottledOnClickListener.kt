package com.lanteren.xs.android.core.utils

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/**
 * Subclass of [View.OnClickListener] that does nothing if it's used by a view with a recent click
 * on the same view, so that an action does not trigger multiple times if the user clicks too quickly.
 *
 * The minimum interval between clicks that triggers the [View.OnClickListener] is
 * [minimumInterval].
 *
 * @param onClick The click action to call
 */
class ThrottledOnClickListener(
    private val onClick: (View) -> Unit
) : View.OnClickListener {

    /**
     * Weak keys let views be collected. One listener throttles each view separately.
     */
    private val lastClickMap = WeakHashMap<View, Long>()

    override fun onClick(clickedView: View) {
        val previousClickTimestamp = lastClickMap.get(clickedView)
        val currentTimestamp = SystemClock.uptimeMillis()
        // The timestamp is updated even for ignored clicks, so rapid tapping extends the block.
        // Clicks at 0, 800 and 1600 ms fire only the first.
        lastClickMap.put(clickedView, currentTimestamp)

        // The comparison is strict, so a click exactly 1000 ms later is ignored.
        if (previousClickTimestamp == null
            || currentTimestamp - previousClickTimestamp > minimumInterval
        ) {
            onClick.invoke(clickedView)
        }
    }

    companion object {
        private const val minimumInterval: Long = 1000
    }
}
