package org.raltalor.collect.android.provider;

import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns;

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
}
