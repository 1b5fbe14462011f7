/*
 * Names one value slot of a DataType and tags it with a FORMAT constant; equality and hashing use
 * both the name and the format, so a float field and an int32 field with the same name differ.
 */
package com.lanteren.xs.android.apiclient.data.model;

import java.util.Objects;

/**
 * One named value of a data type and its format.
 */
public class Field {
    public static final int FORMAT_INT32 = 1;
    public static final int FORMAT_FLOAT = 2;
    public static final int FORMAT_INT64 = 3;

    private final String name;
    private final int format;

    /**
     * The format is a plain int, so values outside 1 to 3 are accepted unchanged.
     */
    public Field(String name, int format) {
        this.name = name;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public int getFormat() {
        return format;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Field && ((Field) o).name.equals(name) && ((Field) o).format == format;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, format);
    }

    @Override
    public String toString() {
        return name;
    }
}
