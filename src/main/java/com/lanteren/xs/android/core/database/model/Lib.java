/*
 * Records a library name and integer version per row, and renders a list of them as one line.
 */
package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A library the study was built with, and its version.
 */
@DatabaseTable(tableName = "lib")
public class Lib {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public int version;

    public Lib() {
    }

    public Lib(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    /** "name version" entries joined by ", ". */
    public static String libsToString(List<Lib> libs) {
        StringBuilder builder = new StringBuilder();
        for (Lib lib : libs) {
            // The separator goes before every entry but the first, so there is no trailing comma.
            if (builder.length() > 0) {
                builder.append(", ");
            }
            // For [(core,3),(ui,12)] the result is "core 3, ui 12"; an empty list gives an empty
            // string, and a null name prints as "null".
            builder.append(lib.name).append(' ').append(lib.version);
        }
        return builder.toString();
    }
}
