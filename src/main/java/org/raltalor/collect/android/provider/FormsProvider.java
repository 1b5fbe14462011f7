package org.raltalor.collect.android.provider;

import android.content.ContentValues;
import android.net.Uri;

import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns;
import org.raltalor.collect.android.utilities.FileUtils;

import java.io.File;

/**
 * Stores the forms table (FormsProviderAPI) in forms.db.
 */
public class FormsProvider extends SQLiteTableProvider {

    public FormsProvider() {
        super(FormsProviderAPI.AUTHORITY, "forms", FormsColumns.CONTENT_TYPE, FormsColumns.CONTENT_ITEM_TYPE);
    }

    @Override
    String createTableSql() {
        return "CREATE TABLE forms (" + FormsColumns._ID + " INTEGER PRIMARY KEY, "
                + FormsColumns.DISPLAY_NAME + " TEXT, "
                + FormsColumns.DESCRIPTION + " TEXT, "
                + FormsColumns.JR_FORM_ID + " TEXT, "
                + FormsColumns.MODEL_VERSION + " INTEGER, "
                + FormsColumns.UI_VERSION + " INTEGER, "
                + FormsColumns.SUBMISSION_URI + " TEXT, "
                + FormsColumns.BASE64_RSA_PUBLIC_KEY + " TEXT, "
                + FormsColumns.FORM_FILE_PATH + " TEXT NOT NULL, "
                + FormsColumns.FORM_MEDIA_PATH + " TEXT, "
                + FormsColumns.MD5_HASH + " TEXT, "
                + FormsColumns.LANGUAGE + " TEXT, "
                + FormsColumns.DATE + " INTEGER)";
    }

    /**
     * Fills in what coupling reads back: the form file's MD5 hash (to find a form downloaded again) and its media
     * folder beside it ("forms/Mood.xml" keeps its media in "forms/Mood-media").
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(FormsColumns.FORM_FILE_PATH);
        values.put(FormsColumns.MD5_HASH, FileUtils.getMd5Hash(new File(path)));
        values.put(FormsColumns.FORM_MEDIA_PATH, path.substring(0, path.lastIndexOf('.')) + "-media");
        return super.insert(uri, values);
    }
}
