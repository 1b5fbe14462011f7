package com.lanteren.xs.android.core.database.model.gamification;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A level reached with a score from lowerLevelLimit (inclusive) to upperLevelLimit (exclusive).
 * The study sends the levels as a JSON list.
 */
@DatabaseTable(tableName = "gamificationLevel")
public class GamificationLevel {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public Integer lowerLevelLimit;
    @DatabaseField
    public Integer upperLevelLimit;

    public GamificationLevel() {
    }

    public GamificationLevel(String name, Integer lowerLevelLimit, Integer upperLevelLimit) {
        this.name = name;
        this.lowerLevelLimit = lowerLevelLimit;
        this.upperLevelLimit = upperLevelLimit;
    }

    public String getName() {
        return name;
    }

    public Integer getLowerLevelLimit() {
        return lowerLevelLimit;
    }

    public Integer getUpperLevelLimit() {
        return upperLevelLimit;
    }
}
