package com.lanteren.xs.android.core.sampling

/**
 * A node that watches something while its source is true and reports through its state whether it holds.
 */
interface ICondition : IFlowNode {
    fun activateCondition()

    fun deactivateCondition()

    /** Why the condition holds (or an empty text). */
    val conditionReason: String
        get() = ""
}
