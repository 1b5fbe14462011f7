package com.lanteren.xs.android.core.bluetooth.util

import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface
import timber.log.Timber

/**
 * The running trigger algorithms of the study, made from the algorithm table when a sensor first
 * asks for them: one instance per algorithm (flow node id), shared by all sensors that feed it, with
 * the algorithm's variables as its mutable values.
 */
class AlgorithmContainer @JvmOverloads constructor(
    private val algorithmRepository: () -> AlgorithmRepository = { AlgorithmRepository() }
) {
    private val algorithms = HashMap<Int, AbstractAlgorithm>()

    /** The algorithms the sensor feeds; those whose class can't be made are left out and logged. */
    @Synchronized
    fun getAlgorithms(lanterenSensor: LanterenSensor): Iterable<AbstractAlgorithm>? =
        algorithmRepository().queryForAllAlgorithmsWithSensor(lanterenSensor).mapNotNull { algorithm ->
            algorithms[algorithm.flowNodeId] ?: createAlgorithm(algorithm)?.also { algorithms[algorithm.flowNodeId] = it }
        }

    private fun createAlgorithm(algorithm: Algorithm): AbstractAlgorithm? = try {
        val values = HashMap<String, String>()
        algorithm.algorithmVariables.forEach { variable -> variable.variableValue?.let { values[variable.variableName] = it } }
        AbstractAlgorithm.instantiateAlgorithm(
            Class.forName(algorithm.className).asSubclass(AbstractAlgorithm::class.java),
            object : MutableValueInterface {
                override fun getMutableValue(key: String): String? = values[key]

                override fun setMutableValue(key: String, value: String) {
                    values[key] = value
                }
            }).also { it.init() }
    } catch (e: ReflectiveOperationException) {
        Timber.e(e, "Can't create algorithm %s", algorithm)
        null
    } catch (e: ClassCastException) {
        Timber.e(e, "Can't create algorithm %s", algorithm)
        null
    }
}
