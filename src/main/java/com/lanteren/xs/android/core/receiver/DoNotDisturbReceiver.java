/*
 * Keeps one DND study warning in the warning table in step with the device's Do Not Disturb mode
 * whenever a broadcast arrives. When DND is on it creates or updates a warning of type DND. When
 * DND is off it looks up the first DND warning and deletes it if one exists.
 */
package com.lanteren.xs.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.StudyWarning;
import com.lanteren.xs.android.core.utils.DeviceInfoUtil;

import timber.log.Timber;

import java.sql.SQLException;

public class DoNotDisturbReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        StudyWarning dndWarning;

        try {
            // The DAO comes from the application's shared database helper, so the receiver only
            // works once that singleton is initialised.
            Dao<StudyWarning, Integer> studyWarningDao = lanterenXS.getInstance().getDbHelper().getWarningDao();

            if (DeviceInfoUtil.isDNDModeEnabled(context)) {
                // DND mode on -> add DND Study Warning
                studyWarningDao.createOrUpdate(new StudyWarning(StudyWarning.WarningType.DND));
            } else {
                // Remove DND Study Warning
                dndWarning = studyWarningDao.queryBuilder().where().eq("warningType", StudyWarning.WarningType.DND).queryForFirst();
                if (dndWarning != null) {
                    studyWarningDao.delete(dndWarning);
                }
            }
        } catch (SQLException e) {
            // A database error is only logged, and the warning table stays as it was.
            Timber.e(e);
        }
    }
}
