/*
 * Defines the view and presenter pair for editing variables: the presenter hands the view the
 * variable list and writes a new value into one variable.
 */
package com.lanteren.xs.android.core.feature.editvariables

import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import com.lanteren.xs.android.core.sampling.variables.Variable

interface EditVariablesContract {
    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter {
        val allVariables: List<Variable>

        fun setValueToVariable(variable: Variable, toString: String)
    }
}
