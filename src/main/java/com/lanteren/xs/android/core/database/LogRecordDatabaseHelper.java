package com.lanteren.xs.android.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanteren.xs.android.core.database.model.logging.LogRecord;

import java.sql.SQLException;

/**
 * The app's own log (LogRecord rows written by LanterenLogTree), in its own database file so that
 * it outlives the study database. OpenHelperManager serves one helper class only (the study's), so
 * this one is handed out by getHelper.
 */
public class LogRecordDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "logrecords.db";
    private static final int DATABASE_VERSION = 1;

    private static LogRecordDatabaseHelper helper;

    /** The shared helper; a closed one is replaced by a new one. */
    public static synchronized LogRecordDatabaseHelper getHelper(Context context) {
        if (helper == null || !helper.isOpen()) {
            helper = new LogRecordDatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    private Dao<LogRecord, Integer> logRecordDao;

    private LogRecordDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, LogRecord.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, LogRecord.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    public synchronized Dao<LogRecord, Integer> getLogRecordDao() throws SQLException {
        if (logRecordDao == null) {
            logRecordDao = getDao(LogRecord.class);
        }
        return logRecordDao;
    }

    @Override
    public void close() {
        super.close();
        logRecordDao = null;
    }
}
