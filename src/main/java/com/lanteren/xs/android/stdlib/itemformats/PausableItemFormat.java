/*
 * Abstract subclass of ItemFormat that adds no members; its constructor hands the context, prompt
 * and form controller straight to the ItemFormat constructor.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;

import com.lanteren.xs.android.core.forms.ItemFormat;

import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

/**
 * Item format that can be paused.
 */
public abstract class PausableItemFormat extends ItemFormat {

  public PausableItemFormat(Context context, FormEntryPrompt formEntryPrompt,
                            IFormController formController) {
    super(context, formEntryPrompt, formController);
  }
}
