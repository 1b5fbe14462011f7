/*
 * Describes a kind of sample by a name and an ordered, unmodifiable list of Field; the constants
 * cover the built-in kinds, and the public constructor makes others. Two types are equal when both
 * their names and their field lists match, so a type built anew with the same name and fields
 * equals the constant and hashes alike.
 */
package com.lanteren.xs.android.apiclient.data.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The kind of a data point: its name and the fields each point carries.
 */
public class DataType {
    public static final DataType MOVEMENT_ACCELERATION = new DataType("movement_acceleration", new Field("movement_acceleration", Field.FORMAT_FLOAT));
    public static final DataType STEP_COUNT = new DataType("step_count", new Field("steps", Field.FORMAT_INT32));
    public static final DataType HEART_RATE = new DataType("heart_rate", new Field("bpm", Field.FORMAT_FLOAT));
    /**
     * MET_LEVEL is the only built-in type with several fields: each of its points carries four
     * floats, sedentary, light, moderate and vigorous, in that order.
     */
    public static final DataType MET_LEVEL = new DataType("met_level", new Field("sedentary", Field.FORMAT_FLOAT),
            new Field("light", Field.FORMAT_FLOAT), new Field("moderate", Field.FORMAT_FLOAT), new Field("vigorous", Field.FORMAT_FLOAT));
    public static final DataType RMSSD = new DataType("rmssd", new Field("rmssd", Field.FORMAT_FLOAT));
    public static final DataType HRV_IS_VALID = new DataType("hrv_is_valid", new Field("hrv_is_valid", Field.FORMAT_INT32));
    public static final DataType EDA_SCL_MEAN = new DataType("eda_scl_mean", new Field("eda_scl_mean", Field.FORMAT_FLOAT));
    public static final DataType BODY_POSITION = new DataType("body_position", new Field("body_position", Field.FORMAT_INT32));
    public static final DataType MET = new DataType("met", new Field("met", Field.FORMAT_FLOAT));

    private final String name;
    private final List<Field> fields;

    public DataType(String name, Field... fields) {
        this.name = name;
        // Arrays.asList wraps the varargs array without copying it, and the unmodifiable wrapper
        // rejects changes made through getFields.
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataType && ((DataType) o).name.equals(name) && ((DataType) o).fields.equals(fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, fields);
    }

    @Override
    public String toString() {
        return name;
    }
}
