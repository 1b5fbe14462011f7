/*
 * A row of the variable table. The id is generated on insert and the value is kept as a string.
 * toString prints name=value, for example SamplingDay=0.
 */
package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A study variable with its current value.
 */
@DatabaseTable(tableName = "variable")
public class DBVariable {
    @DatabaseField(generatedId = true)
    public int id;
    /**
     * Unique, so each name maps to at most one row and creating a second row with a stored name
     * throws.
     */
    @DatabaseField(unique = true)
    public String name;
    @DatabaseField
    public String value;

    public DBVariable() {
    }

    public DBVariable(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
