/*
 * Holds the accessibility screen's HTML text and an observable Compose flag seeded with the
 * initial permission state.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

class AccessibilityViewModel(hasPermission: Boolean, val html: String) : ViewModel() {

    val permissionState = mutableStateOf(hasPermission)

}
