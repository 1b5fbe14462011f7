/*
 * Records one score change as a row: the time in milliseconds, the event that caused it, the
 * change and the resulting total. GamificationRepository orders these rows by MILLIS, then id, and
 * reads newScore of the latest one as the current score.
 */
package com.lanteren.xs.android.core.database.model.gamification;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lanteren.xs.android.core.gamification.GamificationController;

/**
 * One change of the score: when, why, by how much, and the total after it.
 */
@DatabaseTable(tableName = "gamificationScoreEntry")
public class GamificationScoreEntry {
    public static final String MILLIS = "millis";

    @DatabaseField(generatedId = true)
    public int id;
    /**
     * Entries sharing a millis value are ordered by id, so the one created later counts as the
     * latest.
     */
    @DatabaseField(columnName = MILLIS)
    public Long millis;
    /**
     * Stored by constant name.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    public GamificationController.GamificationEvent event;
    @DatabaseField
    public int delta;
    @DatabaseField
    public int newScore;

    public GamificationScoreEntry() {
    }

    public GamificationScoreEntry(Long millis, GamificationController.GamificationEvent event, int delta, int newScore) {
        this.millis = millis;
        this.event = event;
        this.delta = delta;
        this.newScore = newScore;
    }

    public Long getMillis() {
        return millis;
    }

    public GamificationController.GamificationEvent getEvent() {
        return event;
    }

    public int getDelta() {
        return delta;
    }

    public int getNewScore() {
        return newScore;
    }
}
