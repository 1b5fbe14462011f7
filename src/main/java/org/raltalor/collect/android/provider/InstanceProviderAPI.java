/*
 * Gathers the authority, URIs, MIME types, column names and status values that the instances
 * provider and its clients share; the class holds no state.
 */
package org.raltalor.collect.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of the instances provider: one row per filled-in form (instance) on disk.
 */
public final class InstanceProviderAPI {
    public static final String AUTHORITY = "org.raltalor.collect.android.provider.odk.instances";

    /**
     * These are the strings stored in the STATUS column, and SaveToDiskTask writes either
     * STATUS_COMPLETE or STATUS_INCOMPLETE.
     */
    public static final String STATUS_INCOMPLETE = "incomplete";
    public static final String STATUS_COMPLETE = "complete";
    public static final String STATUS_SUBMITTED = "submitted";
    public static final String STATUS_SUBMISSION_FAILED = "submissionFailed";

    private InstanceProviderAPI() {
    }

    public static final class InstanceColumns implements BaseColumns {
        private InstanceColumns() {
        }

        /**
         * The path "instances" must match the table path that InstancesProvider passes on.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/instances");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.odk.instance";
        /**
         * SaveToDiskTask compares getType of its URI with this to tell whether it was given one
         * instance row.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.odk.instance";

        public static final String DISPLAY_NAME = "displayName";
        public static final String SUBMISSION_URI = "submissionUri";
        public static final String INSTANCE_FILE_PATH = "instanceFilePath";
        public static final String JR_FORM_ID = "jrFormId";
        public static final String STATUS = "status";
        public static final String CAN_EDIT_WHEN_COMPLETE = "canEditWhenComplete";
        /**
         * Stored in the column "date" as an INTEGER, and SaveToDiskTask sets it to
         * System.currentTimeMillis() on every save.
         */
        public static final String LAST_STATUS_CHANGE_DATE = "date";
    }
}
