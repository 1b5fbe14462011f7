/*
 * Gathers the authority, URIs, MIME types and column names that the forms provider and its clients
 * share; the class holds no state and cannot be instantiated.
 */
package org.raltalor.collect.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of the forms provider: one row per XForm file the study downloaded.
 */
public final class FormsProviderAPI {
    /**
     * FormsProvider registers its URIs under this authority, so clients must build their URIs from
     * it.
     */
    public static final String AUTHORITY = "org.raltalor.collect.android.provider.odk.forms";

    private FormsProviderAPI() {
    }

    public static final class FormsColumns implements BaseColumns {
        private FormsColumns() {
        }

        /**
         * The path "forms" must match the path FormsProvider passes on, because the provider only
         * answers ".../forms" and ".../forms/#".
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/forms");
        /**
         * getType returns this for the table URI and CONTENT_ITEM_TYPE for a single-row URI.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.odk.form";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.odk.form";

        public static final String DISPLAY_NAME = "displayName";
        public static final String DESCRIPTION = "description";
        public static final String JR_FORM_ID = "jrFormId";
        public static final String MODEL_VERSION = "modelVersion";
        public static final String UI_VERSION = "uiVersion";
        public static final String SUBMISSION_URI = "submissionUri";
        public static final String BASE64_RSA_PUBLIC_KEY = "base64RsaPublicKey";
        /**
         * The table declares this column NOT NULL, and FormsProvider.insert derives both MD5_HASH
         * and FORM_MEDIA_PATH from it.
         */
        public static final String FORM_FILE_PATH = "formFilePath";
        public static final String FORM_MEDIA_PATH = "formMediaPath";
        public static final String MD5_HASH = "md5Hash";
        public static final String LANGUAGE = "language";
        public static final String DATE = "date";
    }
}
