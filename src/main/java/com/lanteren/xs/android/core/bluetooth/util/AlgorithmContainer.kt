package com.lanteren.xs.android.core.bluetooth.util

import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.utils.ObjectConverter
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface
import com.lanteren.xs.triggeralgorithm.annotation.ParticipantDefinedParameter
import timber.log.Timber

/**
 * The running trigger algorithms of the study, made from the algorithm table when a sensor first
 * asks for them: one instance per algorithm (flow node id), shared by all sensors that feed it. Its
 * participant-defined parameters are set from the algorithm's variables before init(), its mutable
 * values are the study's variables, and the running flow's node of its flow node id gets its
 * triggers and conditions.
 */
class AlgorithmContainer @JvmOverloads constructor(
    private val algorithmRepository: () -> AlgorithmRepository = { AlgorithmRepository() }
) {
    private val algorithms = HashMap<Int, AbstractAlgorithm>()
    private var flowNodes: Map<Int, FlowNode> = emptyMap()

    /** The algorithms the sensor feeds; those whose class can't be made are left out and logged. */
    @Synchronized
    fun getAlgorithms(lanterenSensor: LanterenSensor): Iterable<AbstractAlgorithm>? =
        algorithmRepository().queryForAllAlgorithmsWithSensor(lanterenSensor).mapNotNull { algorithm ->
            algorithms[algorithm.flowNodeId] ?: createAlgorithm(algorithm)?.also { algorithms[algorithm.flowNodeId] = it }
        }

    /** The flow started: the algorithms made already and those made from now on report to its nodes. */
    @Synchronized
    fun setFlowNodes(flowNodes: Map<Int, FlowNode>) {
        this.flowNodes = HashMap(flowNodes)
        algorithms.forEach { (id, algorithm) -> registerFlowNode(id, algorithm) }
    }

    /** The flow stopped: its nodes are removed from the algorithms, which are made anew when data next arrives. */
    @Synchronized
    fun removeFlowNodes() {
        algorithms.forEach { (id, algorithm) ->
            flowNodes[id]?.let {
                algorithm.unregisterTriggerReceiver(it)
                algorithm.unregisterConditionReceiver(it)
            }
        }
        algorithms.clear()
        flowNodes = emptyMap()
    }

    private fun createAlgorithm(algorithm: Algorithm): AbstractAlgorithm? = try {
        AbstractAlgorithm.instantiateAlgorithm(
            Class.forName(algorithm.className).asSubclass(AbstractAlgorithm::class.java), StudyVariables).also {
            setParameters(it, algorithm)
            registerFlowNode(algorithm.flowNodeId, it)
            it.init()
        }
    } catch (e: ReflectiveOperationException) {
        Timber.e(e, "Can't create algorithm %s", algorithm)
        null
    } catch (e: ClassCastException) {
        Timber.e(e, "Can't create algorithm %s", algorithm)
        null
    }

    private fun registerFlowNode(flowNodeId: Int, algorithm: AbstractAlgorithm) {
        flowNodes[flowNodeId]?.let {
            algorithm.registerTriggerReceiver(it)
            algorithm.registerConditionReceiver(it)
        }
    }

    /** Each field annotated ParticipantDefinedParameter takes the variable of its name (the field's name if it has none). */
    private fun setParameters(instance: AbstractAlgorithm, algorithm: Algorithm) {
        val values = algorithm.algorithmVariables.filter { it.variableValue != null }.associate { it.variableName to it.variableValue }
        instance.javaClass.declaredFields.forEach { field ->
            val parameter = field.getAnnotation(ParticipantDefinedParameter::class.java) ?: return@forEach
            val value = values[parameter.name.ifEmpty { field.name }] ?: return@forEach
            try {
                field.isAccessible = true
                field.set(instance, ObjectConverter.convert(value, field.type))
            } catch (e: IllegalArgumentException) {
                Timber.e(e, "Parameter %s of %s keeps its value", field.name, algorithm)
            }
        }
    }

    /** The study's variables, which the app calls its mutable values. */
    private object StudyVariables : MutableValueInterface {
        override fun getMutableValue(key: String): String? = Variables.getInstance().get(key)?.value

        override fun setMutableValue(key: String, value: String) {
            Variable.getOrCreateVariable(key, "String", value).setValue(value)
        }
    }
}
