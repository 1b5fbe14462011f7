/*
 * Checks that editing a variable in EditVariablesActivity writes the new value to the study
 * database, and that Variables tries again after a failed read. setUp starts Koin with a
 * DatabaseScope whose helpers the app's code and the test share, then stores one variable,
 * mood=low. The Variables singleton is cleared before and after each test, so no value cached by
 * one test reaches another.
 */
package com.lanteren.xs.android.core.feature

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.database.LogRecordDatabaseHelper
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.DBVariable
import com.lanteren.xs.android.core.di.DatabaseScope
import com.lanteren.xs.android.core.feature.editvariables.EditVariablesActivity
import com.lanteren.xs.android.core.sampling.variables.Variables
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditVariablesActivityTest {
    private lateinit var helper: StudyDatabaseHelper

    /**
     * The scope holds the study and log database helpers, and tearDown closes it before stopping
     * Koin.
     */
    @Before
    fun setUp() {
        Variables.getInstance().clear()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module {
                single { DatabaseScope() }
                scope<DatabaseScope> {
                    scoped { OpenHelperManager.getHelper(androidContext(), StudyDatabaseHelper::class.java) }
                    scoped { LogRecordDatabaseHelper.getHelper(androidContext()) }
                }
            })
        }
        // Taking the helper from the same scope means the test and the activity see the same
        // database.
        helper = getKoin().get<DatabaseScope>().getFromScope(StudyDatabaseHelper::class.java)
        helper.variableDao.create(DBVariable("mood", "low"))
    }

    @After
    fun tearDown() {
        getKoin().get<DatabaseScope>().close()
        stopKoin()
        Variables.getInstance().clear()
    }

    @Test
    fun anEditedValueIsSavedToTheStudysVariables() {
        val activity = Robolectric.buildActivity(EditVariablesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.fragment_edit_variables)
        // A RecyclerView creates its rows only after measure and layout. Measuring with zero specs
        // and laying out at 480 by 800 makes row 0 exist for the click.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Clicking a row opens the edit dialog, the latest dialog shown.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.edit_variable_text)!!.setText("high")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("high", helper.variableDao.queryForEq("name", "mood").single().value)
    }

    /** A read of the variables that fails is tried again at the next use. */
    @Test
    fun aFailedReadOfTheVariablesIsTriedAgain() {
        // With the table renamed the read fails, and get gives null.
        helper.writableDatabase.execSQL("ALTER TABLE variable RENAME TO variable_away")
        assertNull(Variables.getInstance().get("mood"))
        helper.writableDatabase.execSQL("ALTER TABLE variable_away RENAME TO variable")
        // After the table is restored the same get reads the database again and finds "low", so
        // the failed read was not kept.
        assertEquals("low", Variables.getInstance().get("mood")!!.value)
    }
}
