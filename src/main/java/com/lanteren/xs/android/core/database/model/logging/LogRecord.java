/*
 * Stores one app log entry as an ORMLite row in the logRecord table and renders it as a
 * logcat-style line. ORMLite uses the no-argument constructor to build rows it reads back. The
 * four-argument constructor is for new records and leaves id unset for the generated column.
 * toString formats millis with a fixed pattern in the US locale, then joins the level letter, tag
 * and message.
 */
package com.lanteren.xs.android.core.database.model.logging;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line of the app's own log.
 */
@DatabaseTable(tableName = "logRecord")
public class LogRecord {
    @DatabaseField(generatedId = true, columnName = "id")
    public long id;
    @DatabaseField
    public long millis;
    @DatabaseField
    public int level;
    @DatabaseField
    public String tag;
    @DatabaseField
    public String message;

    public LogRecord() {
    }

    public LogRecord(long millis, int level, String tag, String message) {
        this.millis = millis;
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    public long getId() {
        return id;
    }

    public long getMillis() {
        return millis;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    /** "2026-12-17 14:09:00.000 E/Tag: message", as in logcat. */
    @Override
    public String toString() {
        // A new formatter is made on each call and uses the device's default time zone. For
        // example, millis 0 in a UTC zone gives 1970-01-01 00:00:00.000.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
        return time + " " + levelLetter(level) + "/" + tag + ": " + message;
    }

    /**
     * Maps the android.util.Log priority constants to logcat letters. Any other value prints as
     * its number, so level 9 yields "9/Tag: message".
     */
    private static String levelLetter(int level) {
        switch (level) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG: return "D";
            case Log.INFO: return "I";
            case Log.WARN: return "W";
            case Log.ERROR: return "E";
            case Log.ASSERT: return "A";
            default: return String.valueOf(level);
        }
    }
}
