/*
 * Hosts the form tester screen. It inflates the layout holding the tester fragment, shows a close
 * icon as the up button, and wires the fragment to a presenter backed by the form and
 * form-property DAOs from the application's database helper. The home action just finishes the
 * activity.
 */
package com.lanteren.xs.android.core.feature.formtester

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.Form
import com.lanteren.xs.android.core.database.model.FormProperty

open class FormTesterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_tester_activity)

        supportActionBar?.run {
            setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp)
            setDisplayHomeAsUpEnabled(true)
        }

        (supportFragmentManager.findFragmentById(R.id.formTesterFragment) as FormTesterFragment?)?.let { fragment ->
            val dbHelper: StudyDatabaseHelper = lanterenXS.getInstance().dbHelper
            val form: Dao<Form, Int> = dbHelper.getFormDao()
            val formProperty: Dao<FormProperty, Int> = dbHelper.getFormPropertyDao()
            // The presenter registers itself with the fragment in its own constructor, so no
            // reference is kept here. If the fragment is not found, no presenter is created.
            FormTesterPresenter(fragment, form, formProperty)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
