/*
 * Serves one SQLite table through ContentProvider, with a UriMatcher telling the table URI apart
 * from a single-row URI. Query, update and delete all pass through where and args, which add an
 * _id condition for a row URI. Insert accepts only the table URI. Each write notifies observers of
 * the URI it was called with, or of the new row's URI after an insert. onCreate must run before
 * any other call, because every operation uses the helper it creates.
 */
package org.raltalor.collect.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * A content provider over one SQLite table: content://authority/path for all rows and
 * content://authority/path/# for one row by _id.
 */
abstract class SQLiteTableProvider extends ContentProvider {

    private static final int ALL = 1;
    private static final int ONE = 2;

    private final String mAuthority;
    private final String mPath;
    private final String mDirType;
    private final String mItemType;
    /**
     * With NO_MATCH, any URI that is not registered yields -1 and falls to the default branches,
     * which throw.
     */
    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    SQLiteTableProvider(String authority, String path, String dirType, String itemType) {
        mAuthority = authority;
        mPath = path;
        mDirType = dirType;
        mItemType = itemType;
        mMatcher.addURI(authority, path, ALL);
        // "#" matches only a numeric segment, so ".../forms/abc" is rejected.
        mMatcher.addURI(authority, path + "/#", ONE);
    }

    /**
     * The CREATE TABLE statement of the table, named like the path.
     */
    abstract String createTableSql();

    @Override
    public boolean onCreate() {
        // The helper only opens or creates the file on the first getReadableDatabase or
        // getWritableDatabase call, so onCreate stays cheap.
        mHelper = new SQLiteOpenHelper(getContext(), mPath + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is first created.
                db.execSQL(createTableSql());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private Uri contentUri() {
        // Insert uses this to build the URI of the new row.
        return Uri.parse("content://" + mAuthority + "/" + mPath);
    }

    /**
     * The selection restricted to the row of an item URI.
     */
    private String where(Uri uri, String selection) {
        switch (mMatcher.match(uri)) {
            case ALL:
                return selection;
            case ONE:
                String byId = BaseColumns._ID + "=?";
                // For example, ".../forms/7" with "jrFormId=?" gives "_id=? AND (jrFormId=?)". The
                // parentheses stop an OR in the caller's selection from escaping the id
                // restriction.
                return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The selection arguments, led by the row id of an item URI.
     */
    private String[] args(Uri uri, String[] selectionArgs) {
        if (mMatcher.match(uri) != ONE) {
            return selectionArgs;
        }
        // For example, id 7 with args {"x"} gives {"7","x"}, and with null args gives {"7"}. The
        // id comes first because "_id=?" is the first placeholder.
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mHelper.getReadableDatabase().query(mPath, projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
        // The cursor is told about notifyChange calls on the queried URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (mMatcher.match(uri)) {
            case ALL:
                return mDirType;
            case ONE:
                return mItemType;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A row URI is rejected here, because the row id comes from the database.
        if (mMatcher.match(uri) != ALL) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // insertOrThrow throws an SQLException on a constraint failure instead of returning -1.
        long rowId = mHelper.getWritableDatabase().insertOrThrow(mPath, null, values);
        Uri rowUri = ContentUris.withAppendedId(contentUri(), rowId);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(mPath, where(uri, selection), args(uri, selectionArgs));
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // As with delete, the notification goes out even when the count is 0.
        int count = mHelper.getWritableDatabase().update(mPath, values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
