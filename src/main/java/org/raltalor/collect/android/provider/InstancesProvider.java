/*
 * Serves the instances table through SQLiteTableProvider under the instances authority.
 */
package org.raltalor.collect.android.provider;

import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;

/**
 * Stores the instances table (InstanceProviderAPI) in instances.db.
 */
public class InstancesProvider extends SQLiteTableProvider {

    public InstancesProvider() {
        // "instances" is used at once as the table name, the database file name (instances.db) and
        // the URI path.
        super(InstanceProviderAPI.AUTHORITY, "instances", InstanceColumns.CONTENT_TYPE,
                InstanceColumns.CONTENT_ITEM_TYPE);
    }

    @Override
    String createTableSql() {
        // INSTANCE_FILE_PATH and STATUS are NOT NULL, so an insert that leaves either out makes
        // insertOrThrow throw; SaveToDiskTask's insert sets both.
        return "CREATE TABLE instances (" + InstanceColumns._ID + " INTEGER PRIMARY KEY, "
                + InstanceColumns.DISPLAY_NAME + " TEXT, "
                + InstanceColumns.SUBMISSION_URI + " TEXT, "
                + InstanceColumns.INSTANCE_FILE_PATH + " TEXT NOT NULL, "
                + InstanceColumns.JR_FORM_ID + " TEXT, "
                + InstanceColumns.STATUS + " TEXT NOT NULL, "
                + InstanceColumns.CAN_EDIT_WHEN_COMPLETE + " TEXT, "
                + InstanceColumns.LAST_STATUS_CHANGE_DATE + " INTEGER)";
    }
}
