/*
 * Receives an accessibility event together with an EventBus, but the body is empty, so a call
 * returns without posting or changing anything.
 */
package com.lanteren.xs.android.core.utils

import android.view.accessibility.AccessibilityEvent

object AccessibilityEventProcessor {
    fun process(paramAccessibilityEvent: AccessibilityEvent, eventBus: org.greenrobot.eventbus.EventBus) {
    }
}
