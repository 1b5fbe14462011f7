/*
 * Holds one log record as an ORMLite-mapped row. The database fills in id on insert, and the empty
 * constructor lets ORMLite build instances when it reads rows back.
 */
package com.lanteren.xs.android.core.database.model.log;

import com.j256.ormlite.field.DatabaseField;

public class LogEntry {

    @DatabaseField(generatedId = true)

    public long id;
    @DatabaseField
    public long timestamp;
    @DatabaseField
    public String key;
    @DatabaseField
    public String value;
    @DatabaseField
    public boolean isBinary;

    public LogEntry(){

    }

    public LogEntry(long timestamp, String key, String value, boolean isBinary) {
        this.timestamp = timestamp;
        this.key = key;
        this.value = value;
        this.isBinary = isBinary;
    }
}
