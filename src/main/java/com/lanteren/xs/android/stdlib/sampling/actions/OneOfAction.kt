/*
 * Triggers one randomly chosen sink per activation, without repeating a sink until every sink has
 * had its turn. The ids already chosen in the current round are kept as a JSON list of ints in a
 * String variable, so rounds survive across activations. Clearing the named variable back to "[]"
 * resets the round. When every current sink has been used, the list restarts. Each chosen sink
 * receives a true-then-false pulse.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.Action
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.utils.ToastUtil
import com.lanteren.xs.android.stdlib.R

import java.lang.reflect.Type
import java.util.Random

@FlowNodeAnnotation(
    name = "One Of",
    category = "Advanced",
    description = "Triggers stratified randomized one of the underlying destination nodes.",
    weight = "2040",
    visibility = Level.DEVELOPER
)
open class OneOfAction : Action() {

    @FlowNodePropertyAnnotation(
        name = "Mutable Value Name",
        description = "Name of mutable value in which already shown items will be stored. Needed to reset shown items.",
        defaultValue = "",
        validation = "required:false",
        visibility = Level.DEVELOPER
    )
    /**
     * Empty means a per-node variable named "oneOfList" plus this node's id is used instead.
     */
    var mutableValueName: String? = ""

    private lateinit var listVariable: Variable
    private lateinit var gson: Gson
    private lateinit var collectionType: Type

    /**
     * Must run before any source change, since the lateinit fields are read there.
     */
    override fun init() {
        listVariable = if (mutableValueName == "") {
            Variable.getOrCreateVariable("oneOfList" + id, "String", "[]")
        } else {
            Variable.getOrCreateVariable(mutableValueName, "String", "[]")
        }
        gson = Gson()
        collectionType = object : TypeToken<MutableList<Int>>(){}.type
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            val listIds = gson.fromJson(listVariable.value, collectionType) as MutableList<Int>
            val remainingIds = sinkList.map { it.id }.toMutableList()
            // Example: sinks 3, 5, 7 with stored [5] leave remaining [3, 7]. Stored ids that no
            // longer match a sink are simply ignored.
            remainingIds.removeAll(listIds)

            // Example: stored [3, 5, 7] empties remaining, so all three are restored and the
            // stored list is cleared to begin a new round.
            if (remainingIds.isEmpty()) {
                remainingIds.addAll(sinkList.map { it.id })
                listIds.clear()
            }

            // This is empty only when there are no sinks.
            if (remainingIds.size > 0) {
                // Uniform pick: with remaining [3, 7], each has chance one half.
                val idToTrigger = remainingIds[Random().nextInt(remainingIds.size)]
                listIds.add(idToTrigger)

                // Saved before the sink fires, so the choice is recorded even if triggering fails.
                listVariable.value = gson.toJson(listIds, collectionType)
                val actionToTrigger = sinkList.find { it.id == idToTrigger }
                actionToTrigger?.let { trigger(it) }
            } else {
                ToastUtil.showToast(context, context.getString(R.string.toast_no_config_components), Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * Sets the sink on and immediately off, so it sees a rising edge and is left inactive.
     */
    fun trigger(flowNode: FlowNode) {
        setStateOfFlowNode(true, flowNode)
        setStateOfFlowNode(false, flowNode)
    }

}
