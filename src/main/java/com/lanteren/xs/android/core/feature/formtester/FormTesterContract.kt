/*
 * Contract between the form tester fragment and its presenter: the presenter supplies the form
 * list and the display name for each entry.
 */
package com.lanteren.xs.android.core.feature.formtester

import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView

interface FormTesterContract {
    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter {
        fun getFormName(formData: FormData): String

        fun getForms(): List<FormData>
    }
}
