package com.lanteren.xs.android.core.utils

import android.view.accessibility.AccessibilityEvent

object AccessibilityEventProcessor {
    /**
     * Does nothing; the event and bus are neither read nor used.
     */
    fun process(paramAccessibilityEvent: AccessibilityEvent, eventBus: i8.c_2) {
    }
}
