/*
 * Finds a form's "displayName" property and returns the first match. It returns an empty string
 * when no such property exists, or when reading the properties fails with SQLException, which is
 * logged as an error.
 */
@file:JvmName("FormTesterPresenterKt")

package com.lanteren.xs.android.core.feature.formtester

import android.util.Log
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.database.model.Form
import com.lanteren.xs.android.core.database.model.FormProperty
import java.sql.SQLException
import timber.log.Timber

fun Form.getName(formPropertyDao: Dao<FormProperty, Int>): String {
    try {
        for (property in this.getProperties(formPropertyDao)) {
            if (property.name == "displayName") {
                return property.value
            }
        }
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
    }
    return ""
}
