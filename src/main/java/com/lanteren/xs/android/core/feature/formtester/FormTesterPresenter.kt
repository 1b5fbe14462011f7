/*
 * Loads all stored forms once, at construction, and turns each one into a name and URI pair for
 * the view. start and stop do nothing.
 */
package com.lanteren.xs.android.core.feature.formtester

import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.database.model.Form
import com.lanteren.xs.android.core.database.model.FormProperty

class FormTesterPresenter(
    view: FormTesterContract.View,
    formDao: Dao<Form, Int>,
    formPropertyDao: Dao<FormProperty, Int>
) : FormTesterContract.Presenter {

    private val formData: List<FormData>

    init {
        view.setPresenter(this)

        val tmpForms = ArrayList<Form>()
        // Rows whose id is -1 are skipped, so they never appear in the tester list.
        formDao.iterator().forEach { if (it.id != -1) tmpForms.add(it) }

        formData = tmpForms.map { FormData(it.getName(formPropertyDao), it.uri) }
    }

    override fun start() {}

    override fun stop() {}

    override fun getForms(): List<FormData> = formData

    override fun getFormName(formData: FormData): String = formData.name
}
