package com.lanteren.xs.android.core.informedconsent.fragments

/** A flow node of the study that needs a permission; the consent screens list it by name (read from JSON by Gson). */
data class FlowNodeData(val name: String = "")
