/*
 * Defines the study database's file, schema version and table list, creates those tables on first
 * open, rebuilds them on a version change, and hands out one ORMLite DAO per table. TABLES is the
 * single list that both onCreate and onUpgrade walk, so the two always cover the same tables.
 * XML2DatabasePopulator fills the definition tables through these DAOs, and the Koin DatabaseScope
 * can also supply an instance through studyDatabaseHelperFromScope.
 */
package com.lanteren.xs.android.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanteren.xs.android.core.database.model.DBFlowNode;
import com.lanteren.xs.android.core.database.model.DBVariable;
import com.lanteren.xs.android.core.database.model.FlowNodeConnection;
import com.lanteren.xs.android.core.database.model.FlowNodeProperty;
import com.lanteren.xs.android.core.database.model.Form;
import com.lanteren.xs.android.core.database.model.FormProperty;
import com.lanteren.xs.android.core.database.model.InformedConsent;
import com.lanteren.xs.android.core.database.model.Lib;
import com.lanteren.xs.android.core.database.model.StaticLocation;
import com.lanteren.xs.android.core.database.model.Study;
import com.lanteren.xs.android.core.database.model.StudyWarning;
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm;
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmSensor;
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable;
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor;
import com.lanteren.xs.android.core.database.model.gamification.GamificationLevel;
import com.lanteren.xs.android.core.database.model.gamification.GamificationScoreEntry;
import com.lanteren.xs.android.core.database.model.gamification.GamificationStreak;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * The study database: what the study file defines (XML2DatabasePopulator) and what the app keeps
 * about the study while it runs (warnings, variables, sensors, scores). Obtained through
 * OpenHelperManager.getHelper(context, StudyDatabaseHelper.class).
 */
public class StudyDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Separate from LogRecordDatabaseHelper's logrecords.db, so rebuilding this file leaves the
     * app log untouched.
     */
    public static final String DATABASE_NAME = "study.db";
    /**
     * Raising this runs onUpgrade on the next open, which drops every table in TABLES, including
     * runtime data such as warnings, sensors and scores.
     */
    private static final int DATABASE_VERSION = 1;

    /** Every table, in the order they are created. */
    static final Class<?>[] TABLES = {
            Study.class, Lib.class, Form.class, FormProperty.class, DBFlowNode.class, FlowNodeProperty.class,
            FlowNodeConnection.class, DBVariable.class, InformedConsent.class, StaticLocation.class,
            StudyWarning.class, Algorithm.class, AlgorithmVariable.class, LanterenSensor.class,
            AlgorithmSensor.class, GamificationLevel.class, GamificationStreak.class, GamificationScoreEntry.class
    };

    /**
     * Public, unlike the log helper's constructor, since instances are made outside this class.
     */
    public StudyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called when the file has no tables yet. Each table is made with createTableIfNotExists, so
     * calling this again, as onUpgrade does, is harmless for tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A model class left out of TABLES is neither created here nor dropped on upgrade, so
            // every new table must be added there.
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // The override cannot throw SQLException, so the error is logged and rethrown
            // unchecked, which makes opening the database fail.
            Timber.e(e, "Could not create the study database");
            throw new RuntimeException(e);
        }
    }

    /**
     * Ignores both version numbers: any version change discards all data and starts again from an
     * empty schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // With ignoreErrors true, a table that does not exist yet does not stop the loop
                // from dropping the rest.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            Timber.e(e, "Could not drop the study database's tables");
            throw new RuntimeException(e);
        }
        // Reached only after every drop succeeded; if a drop throws, the method ends before this
        // line.
        onCreate(database, connectionSource);
    }

    /** Empties the sensor tables, so the sensors must be coupled again. */
    public static void clearSensorTables(ConnectionSource connectionSource) throws SQLException {
        // Static and taking a ConnectionSource, so it works without a helper instance. The link
        // rows go first, then the sensors they point to. There is no transaction here, so if the
        // second clear throws, the links are already gone.
        TableUtils.clearTable(connectionSource, AlgorithmSensor.class);
        TableUtils.clearTable(connectionSource, LanterenSensor.class);
    }

    /**
     * Each DAO getter calls getDao every time instead of keeping it in a field, as
     * LogRecordDatabaseHelper does for its one DAO. Every DAO here has an Integer key.
     */
    public Dao<Study, Integer> getStudyDao() throws SQLException {
        return getDao(Study.class);
    }

    public Dao<Lib, Integer> getLibDao() throws SQLException {
        return getDao(Lib.class);
    }

    public Dao<Form, Integer> getFormDao() throws SQLException {
        return getDao(Form.class);
    }

    public Dao<FormProperty, Integer> getFormPropertyDao() throws SQLException {
        return getDao(FormProperty.class);
    }

    public Dao<DBFlowNode, Integer> getFlowNodeDao() throws SQLException {
        return getDao(DBFlowNode.class);
    }

    public Dao<FlowNodeProperty, Integer> getFlowNodePropertyDao() throws SQLException {
        return getDao(FlowNodeProperty.class);
    }

    public Dao<FlowNodeConnection, Integer> getFlowNodeConnectionDao() throws SQLException {
        return getDao(FlowNodeConnection.class);
    }

    public Dao<DBVariable, Integer> getVariableDao() throws SQLException {
        return getDao(DBVariable.class);
    }

    public Dao<InformedConsent, Integer> getInformedConsentDao() throws SQLException {
        return getDao(InformedConsent.class);
    }

    public Dao<StaticLocation, Integer> getStaticLocationDao() throws SQLException {
        return getDao(StaticLocation.class);
    }

    public Dao<StudyWarning, Integer> getWarningDao() throws SQLException {
        return getDao(StudyWarning.class);
    }

    public Dao<Algorithm, Integer> getAlgorithmDao() throws SQLException {
        return getDao(Algorithm.class);
    }

    public Dao<AlgorithmVariable, Integer> getAlgorithmVariablesDao() throws SQLException {
        return getDao(AlgorithmVariable.class);
    }

    public Dao<LanterenSensor, Integer> getLanterenSensorDao() throws SQLException {
        return getDao(LanterenSensor.class);
    }

    public Dao<AlgorithmSensor, Integer> getAlgorithmSensorDao() throws SQLException {
        return getDao(AlgorithmSensor.class);
    }

    public Dao<GamificationLevel, Integer> getGamificationLevelDao() throws SQLException {
        return getDao(GamificationLevel.class);
    }

    public Dao<GamificationStreak, Integer> getGamificationStreakDao() throws SQLException {
        return getDao(GamificationStreak.class);
    }

    public Dao<GamificationScoreEntry, Integer> getGamificationScoreEntryDao() throws SQLException {
        return getDao(GamificationScoreEntry.class);
    }
}
