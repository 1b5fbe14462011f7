/*
 * Receives each log call through log(), forwards it to Crashlytics and stores it as a LogRecord
 * row in the log database. The id of the newly stored row drives pruning: once ids pass
 * MAX_LOG_ENTRIES and at least a day has passed since the last pruning or since construction,
 * older rows are deleted. The constructor sets up Crashlytics, with reporting enabled only when
 * xsServiceRunning is true.
 */
package com.lanteren.xs.android.core.utils;

import android.content.Context;

import c.a.a_2;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.logging.LogRecord;

import io.fabric.sdk.android.c_2;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class LanterenLogTree extends a_2.a_3 {

    /**
     * Width of the retained id window; rows with an id at or below latestId minus this value are
     * pruned.
     */
    public static final long MAX_LOG_ENTRIES = 20000;

    /**
     * Time of the last pruning; it starts at construction, so no pruning happens during the first
     * day after the tree is created.
     */
    private Calendar lastDeletionCal;

    /**
     * Initialize {@link LanterenLogTree} and Crashlytics, which only reports
     * if xsServiceRunning is set.
     */
    public LanterenLogTree(Context context, boolean xsServiceRunning) {
        super();
        createFabric(context, xsServiceRunning);
        this.lastDeletionCal = Calendar.getInstance();
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Crashlytics.log(priority, tag, message);
        long latestId = addLogRecord(priority, tag, message);
        // Example: with latestId 25000 and the last pruning more than a day ago, deleteOldRecords
        // removes ids up to 5000. A failed insert yields 0, which never triggers pruning.
        if (latestId > MAX_LOG_ENTRIES && (lastDeletionCal.getTimeInMillis() + TimeUnit.DAYS.toMillis(1)) < System.currentTimeMillis()) {
            deleteOldRecords(latestId);
            lastDeletionCal = Calendar.getInstance();
        }
        if (t != null) {
            Crashlytics.logException(t);
        }
    }

    private void deleteOldRecords(Long latestId) {
        Long toDelete = latestId - MAX_LOG_ENTRIES;
        try {
            Dao<LogRecord, Integer> dao = lanterenXS.getInstance().getLogDbHelper().getLogRecordDao();
            DeleteBuilder<LogRecord, Integer> db = dao.deleteBuilder();
            db.where().le("id", toDelete);
            dao.delete(db.prepare());
        } catch (SQLException e) {
            // do nothing here
        }

    }

    private void createFabric(Context context, boolean xsServiceRunning) {
        if (xsServiceRunning) {
            c_2.a(context, new Crashlytics());
            Crashlytics.setString("GIT_SHA", "44769cfd");
            Crashlytics.setString("BUILD_TIME", "03-01-2019 19:01:06 MEZ");
        } else {
            c_2.a(context, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(true).build()).build());
        }
    }

    /**
     * Returns the id the record holds after create, or 0 on SQLException.
     */
    private long addLogRecord(int priority, String tag, String message) {
        try {
            LogRecord record = new LogRecord(System.currentTimeMillis(), priority, tag, message);
            lanterenXS.getInstance().getLogDbHelper().getLogRecordDao().create(record);
            return record.id;
        } catch (SQLException e) {
            return 0;
        }
    }

}
