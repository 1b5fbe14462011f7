package com.lanteren.xs.android.core.database.model.gamification;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A streak: after minimumCount forms completed in a row, gains are multiplied by multiplier. The
 * study sends the streaks as a JSON list.
 */
@DatabaseTable(tableName = "gamificationStreak")
public class GamificationStreak {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public int minimumCount;
    @DatabaseField
    public float multiplier = 1f;

    public GamificationStreak() {
    }

    public GamificationStreak(String name, int minimumCount, float multiplier) {
        this.name = name;
        this.minimumCount = minimumCount;
        this.multiplier = multiplier;
    }

    public String getName() {
        return name;
    }

    public int getMinimumCount() {
        return minimumCount;
    }

    public float getMultiplier() {
        return multiplier;
    }
}
