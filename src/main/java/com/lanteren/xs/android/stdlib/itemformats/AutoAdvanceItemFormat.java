package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;

import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.forms.ItemFormat;

import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.listeners.AdvanceToNextListener;
import org.raltalor.collect.android.logic.IFormController;

/**
 * An item format that may move the form on by itself once it is answered (if autoAdvance is set):
 * it tells the listener, the form screen it is shown in.
 */
public abstract class AutoAdvanceItemFormat extends ItemFormat {

    @ItemFormatPropertyAnnotation(
            name = "Auto advance",
            description = "Go on to the next question as soon as this one is answered.",
            defaultValue = "false",
            visibility = Level.BETA)
    public boolean autoAdvance = false;

    protected AdvanceToNextListener listener;

    public AutoAdvanceItemFormat(Context context, FormEntryPrompt prompt, IFormController formController) {
        super(context, prompt, formController);
        if (context instanceof AdvanceToNextListener) {
            listener = (AdvanceToNextListener) context;
        }
    }
}
