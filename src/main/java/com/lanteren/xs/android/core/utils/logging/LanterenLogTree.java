package com.lanteren.xs.android.core.utils.logging;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.lanteren.xs.android.core.database.LogRecordDatabaseHelper;
import com.lanteren.xs.android.core.database.model.logging.LogRecord;
import com.lanteren.xs.android.core.di.DatabaseScope;

import org.koin.java.KoinJavaComponent;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Stores every log line as a LogRecord in the log database (reached through the DatabaseScope, as
 * lanterenXS.getLogDbHelper does), pruned to about maxEntries rows. The debug-log wizard writes
 * these rows into its log file.
 */
public class LanterenLogTree extends Timber.Tree {

    private final long maxEntries;

    private Calendar lastDeletionCal;

    public LanterenLogTree(int maxEntries) {
        super();
        this.maxEntries = maxEntries;
        this.lastDeletionCal = Calendar.getInstance();
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        long latestId = addLogRecord(priority, tag, message);
        // Prunes at most once a day, counted from construction or the last prune, so the table can
        // grow past the limit in between. A failed insert returns id 0 and never triggers pruning.
        if (latestId > maxEntries && (lastDeletionCal.getTimeInMillis() + TimeUnit.DAYS.toMillis(1)) < System.currentTimeMillis()) {
            deleteOldRecords(latestId);
            lastDeletionCal = Calendar.getInstance();
        }
    }

    private Dao<LogRecord, Integer> getLogRecordDao() throws Exception {
        DatabaseScope databaseScope = KoinJavaComponent.get(DatabaseScope.class);
        return databaseScope.getFromScope(LogRecordDatabaseHelper.class).getLogRecordDao();
    }

    private void deleteOldRecords(long latestId) {
        // Keeps the newest ids, e.g. latestId 25000 deletes ids <= 5000 and leaves at most 20000
        // rows.
        long toDelete = latestId - maxEntries;
        try {
            Dao<LogRecord, Integer> dao = getLogRecordDao();
            DeleteBuilder<LogRecord, Integer> db = dao.deleteBuilder();
            db.where().le("id", toDelete);
            dao.delete(db.prepare());
        } catch (Exception e) {
            // do nothing here
        }
    }

    private long addLogRecord(int priority, String tag, String message) {
        try {
            LogRecord record = new LogRecord(System.currentTimeMillis(), priority, tag, message);
            getLogRecordDao().create(record);
            // create() fills in the generated id used for the pruning check.
            return record.id;
        } catch (Exception e) {
            // Without a database (DI not started, scope closed) the line is only lost here.
            return 0;
        }
    }
}
