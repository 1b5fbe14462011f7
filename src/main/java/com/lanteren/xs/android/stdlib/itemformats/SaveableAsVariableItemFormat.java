package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;

import com.lanteren.xs.android.core.forms.ItemFormat;

import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

/**
 * Base of the item formats whose answer a study may keep as a sampling variable.
 */
public abstract class SaveableAsVariableItemFormat extends ItemFormat {

    public SaveableAsVariableItemFormat(Context context, FormEntryPrompt prompt, IFormController formController) {
        super(context, prompt, formController);
    }
}
