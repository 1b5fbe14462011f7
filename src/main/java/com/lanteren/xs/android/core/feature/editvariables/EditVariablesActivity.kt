/*
 * Hosts the edit-variables screen, shows a clear icon as the Up button, and connects the layout's
 * EditVariablesFragment to an EditVariablesPresenter built over the Variables singleton.
 */
package com.lanteren.xs.android.core.feature.editvariables

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.sampling.variables.Variables

class EditVariablesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_variables)

        supportActionBar?.let {
            it.setHomeAsUpIndicator(R.drawable.ic_clear)
            it.setDisplayHomeAsUpEnabled(true)
        }

        (supportFragmentManager.findFragmentById(R.id.fragment_edit_variables) as EditVariablesFragment?)?.let { fragment ->
            val variables = Variables.getInstance()
            // Runs only when the layout holds that fragment, and the new presenter is not kept in
            // a field of this activity.
            EditVariablesPresenter(fragment, variables)
        }
    }

    /**
     * Up finishes this activity rather than navigating to a parent.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == android.R.id.home) {
            finish()
            true
        } else
            super.onOptionsItemSelected(item)
}
