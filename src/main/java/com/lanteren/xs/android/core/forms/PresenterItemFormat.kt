/*
 * Form widget that also acts as the view for a presenter of type T. It starts that presenter once
 * the base init, including the permission check, has run.
 */
package com.lanteren.xs.android.core.forms

import android.content.Context
import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import com.lanteren.xs.android.core.PresenterSupplier
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

abstract class PresenterItemFormat<T : BasePresenter>(
    context: Context,
    p: FormEntryPrompt,
    formController: IFormController?
) : ItemFormat(context, p, formController), PresenterSupplier<T>, BaseView<T> {

    /**
     * setPresenter must be called before init, because init reads this lateinit field and throws
     * if it is unset.
     */
    internal lateinit var presenter: T

    override fun setPresenter(presenter: T) {
        this.presenter = presenter
    }

    override fun init() {
        super.init()
        presenter.start()
    }
}
