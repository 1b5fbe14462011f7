/*
 * Adds to ItemFormat an abstract resize step that every concrete subclass must supply.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import com.lanteren.xs.android.core.forms.ItemFormat
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

/**
 * All three nullable arguments pass unchanged to the ItemFormat constructor.
 */
abstract class ResizableItemFormat(context: Context?, entry: FormEntryPrompt?, formController: IFormController?) : ItemFormat(context, entry, formController) {
    abstract fun resize()
}
