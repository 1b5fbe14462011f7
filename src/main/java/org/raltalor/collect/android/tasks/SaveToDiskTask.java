package org.raltalor.collect.android.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.javarosa.form.api.FormEntryController;
import org.raltalor.collect.android.listeners.FormSavedListener;
import org.raltalor.collect.android.logic.IFormController;
import org.raltalor.collect.android.provider.InstanceProviderAPI;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Writes the form's instance XML to its file and records it in the instances provider. A
 * completed form is validated first: if a question fails, nothing is written, the failing question
 * becomes current and its javarosa status (ANSWER_REQUIRED_BUT_EMPTY or ANSWER_CONSTRAINT_VIOLATED)
 * is reported.
 */
public class SaveToDiskTask extends AsyncTask<Void, String, Integer> {

    public static final int SAVED = 500;
    public static final int SAVE_ERROR = 501;
    public static final int SAVED_AND_EXIT = 504;

    private final ContentResolver mContentResolver;
    private final Uri mUri;
    private final boolean mSave;
    private final boolean mMarkCompleted;
    private final String mInstanceName;
    private final IFormController mFormController;
    private final String mInstancePath;
    private FormSavedListener mSavedListener;

    /**
     * @param uri            the form or instance URI the form was opened with
     * @param saveAndExit    whether the form is left after the save (SAVED_AND_EXIT, else SAVED)
     * @param markCompleted  whether the instance is validated and stored as complete
     * @param updatedName    the instance's display name; empty keeps the form's title
     * @param instancePath   the file the instance XML goes to
     */
    public SaveToDiskTask(ContentResolver contentResolver, Uri uri, boolean saveAndExit, boolean markCompleted,
                          String updatedName, IFormController formController, String instancePath) {
        mContentResolver = contentResolver;
        mUri = uri;
        mSave = saveAndExit;
        mMarkCompleted = markCompleted;
        mInstanceName = updatedName;
        mFormController = formController;
        mInstancePath = instancePath;
    }

    @Override
    protected Integer doInBackground(Void... nothing) {
        if (mMarkCompleted) {
            int status = mFormController.validateAnswers(true);
            if (status != FormEntryController.ANSWER_OK) {
                return status;
            }
        }
        try {
            File instanceFile = new File(mInstancePath);
            File folder = instanceFile.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            try (FileOutputStream out = new FileOutputStream(instanceFile)) {
                out.write(mFormController.getFilledInFormXml());
            }
            updateInstanceDatabase();
        } catch (Exception e) {
            Timber.log(Log.ERROR, e, "Saving the instance failed");
            return SAVE_ERROR;
        }
        return mSave ? SAVED_AND_EXIT : SAVED;
    }

    /**
     * Updates the row of an instance URI, else the row of the instance file, else inserts one.
     */
    private void updateInstanceDatabase() {
        ContentValues values = new ContentValues();
        values.put(InstanceColumns.STATUS, mMarkCompleted
                ? InstanceProviderAPI.STATUS_COMPLETE : InstanceProviderAPI.STATUS_INCOMPLETE);
        values.put(InstanceColumns.LAST_STATUS_CHANGE_DATE, System.currentTimeMillis());
        values.put(InstanceColumns.DISPLAY_NAME,
                TextUtils.isEmpty(mInstanceName) ? mFormController.getFormTitle() : mInstanceName);

        if (mUri != null && InstanceColumns.CONTENT_ITEM_TYPE.equals(mContentResolver.getType(mUri))) {
            mContentResolver.update(mUri, values, null, null);
            return;
        }
        String[] selectionArgs = {mInstancePath};
        try (Cursor c = mContentResolver.query(InstanceColumns.CONTENT_URI, null,
                InstanceColumns.INSTANCE_FILE_PATH + "=?", selectionArgs, null)) {
            if (c != null && c.getCount() > 0) {
                mContentResolver.update(InstanceColumns.CONTENT_URI, values,
                        InstanceColumns.INSTANCE_FILE_PATH + "=?", selectionArgs);
                return;
            }
        }
        values.put(InstanceColumns.INSTANCE_FILE_PATH, mInstancePath);
        values.put(InstanceColumns.JR_FORM_ID, mFormController.getFormId());
        mContentResolver.insert(InstanceColumns.CONTENT_URI, values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        synchronized (this) {
            if (mSavedListener != null) {
                mSavedListener.savingComplete(result);
            }
        }
    }

    public void setFormSavedListener(FormSavedListener fsl) {
        synchronized (this) {
            mSavedListener = fsl;
        }
    }
}
