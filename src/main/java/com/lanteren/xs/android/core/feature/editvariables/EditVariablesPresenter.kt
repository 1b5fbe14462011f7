/*
 * Supplies a copy of the Variables singleton's list and writes edited values into the chosen
 * Variable. The constructor registers it with its view.
 */
package com.lanteren.xs.android.core.feature.editvariables

import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables

import java.util.ArrayList

/**
 * Presenter that provides all sampling variables and sets their values.
 */
class EditVariablesPresenter(view: EditVariablesContract.View,
                             val variablesSingleton: Variables = Variables.getInstance()) :
        EditVariablesContract.Presenter {

    override val allVariables: List<Variable>
        get() = ArrayList(variablesSingleton.variables)

    override fun setValueToVariable(variable: Variable, toString: String) {
        variable.value = toString
    }

    override fun start() {
    }

    override fun stop() {
    }

    init {
        view.setPresenter(this)
    }
}
