package com.lanteren.xs.android.core.informedconsent.views

import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable

/**
 * Checks a value typed for a sensor characteristic (age, weight, height): the sensor attribute is built from it
 * as a number, which must be greater than 0.
 */
class SensorValueInstantiationValidateRule(private val variable: AlgorithmVariable) {

    private var errorMessage: CharSequence? = null

    fun validate(value: String): Boolean {
        val number = value.trim().toDoubleOrNull()
        val valid = number != null && number > 0
        errorMessage = if (valid) null else "${variable.variableName} must be a number greater than 0"
        return valid
    }

    fun getErrorMessage(): CharSequence? = errorMessage
}
