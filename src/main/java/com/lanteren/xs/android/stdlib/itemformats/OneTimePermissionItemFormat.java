package com.lanteren.xs.android.stdlib.itemformats;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.lanteren.xs.android.core.forms.ItemFormat;

import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.activities.FormEntryActivity;
import org.raltalor.collect.android.logic.IFormController;

/**
 * An item format that needs its Android permissions before it can work: it asks for missing ones
 * once and builds its views in initWithPermissions() as soon as they are granted (at init, or when
 * the screen resumes after the request).
 */
public abstract class OneTimePermissionItemFormat extends ItemFormat {

    private boolean initialized = false;
    private boolean requested = false;

    public OneTimePermissionItemFormat(Context context, FormEntryPrompt prompt, IFormController formController) {
        super(context, prompt, formController);
    }

    /**
     * Builds the item's views; called once, with all permissions granted.
     */
    public abstract void initWithPermissions();

    @Override
    public void init() {
        super.init();
        initIfPermitted();
    }

    @Override
    public void resume() {
        super.resume();
        initIfPermitted();
    }

    private void initIfPermitted() {
        if (initialized) {
            return;
        }
        if (hasPermissions()) {
            initialized = true;
            initWithPermissions();
        } else if (!requested && getContext() instanceof Activity) {
            requested = true;
            ActivityCompat.requestPermissions((Activity) getContext(),
                    getPermissionsOfItemFormat().toArray(new String[0]), FormEntryActivity.PERMISSION_REQUEST);
        }
    }
}
