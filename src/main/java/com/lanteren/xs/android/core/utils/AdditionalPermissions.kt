/*
 * Exposes two permission-name lists and a flow-node parser as companion members. Both lists are
 * empty, and the parser returns an empty list for any node and context, so merging these results
 * adds nothing.
 */
package com.lanteren.xs.android.core.utils

import android.content.Context
import com.lanteren.xs.android.core.informedconsent.fragments.FlowNodeData
import com.lanteren.xs.android.core.sampling.FlowNode

class AdditionalPermissions {

    companion object {

        @JvmField
        val additionalLanterenPermissions = emptyList<String>()
        @JvmField
        val additionalDangerousPermissions = emptyList<String>()

        fun parseFlavorSpecific(flowNode: FlowNode, context: Context) = emptyList<FlowNodeData>()

    }

}
