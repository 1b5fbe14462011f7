package com.lanteren.xs.android.core.ui

/**
 * A tag of a [LanterenTagView]: its name, and whether it is shown checked.
 */
data class LanterenTag(val name: String, val checked: Boolean = false)
