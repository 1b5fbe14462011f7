/*
 * Opens the SQLite file log.db, which holds a single logs table of timestamped name/value rows
 * with an integer flag for binary values. The platform helper calls onCreate the first time the
 * file is created. It calls onUpgrade when the stored version is older than DATABASE_VERSION, and
 * that step drops the table and rebuilds it empty.
 */
package com.lanteren.xs.android.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class LogDatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_LOGS = "logs";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_ISBINARY = "isBinary";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String DATABASE_NAME = "log.db";
    /**
     * Raising this number makes the next open run onUpgrade, which discards every logged row.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_CREATE = "create table "
            + TABLE_LOGS + "(" + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_TIMESTAMP + " INTEGER, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_VALUE + " TEXT, "
            + COLUMN_ISBINARY + " INTEGER" + ");";

    public LogDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Crashlytics.log(Log.WARN,
                LogDatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // The drop has to come before onCreate because the create statement has no if-not-exists
        // clause and would fail on an existing table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);
        onCreate(db);
    }

}
