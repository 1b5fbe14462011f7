/*
 * Holds one sample: a data type fixed at creation, plus a source, a timestamp and value arrays
 * that can be set later, either directly or through Builder. Builder wraps a single instance and
 * build() hands out that same object. The value arrays are stored and returned as given, with no
 * check against the type's fields.
 */
package com.lanteren.xs.android.apiclient.data;

import com.lanteren.xs.android.apiclient.data.model.DataSource;
import com.lanteren.xs.android.apiclient.data.model.DataType;

/**
 * One value of a data type at a time (ms since the epoch), with its values in the type's field order.
 */
public class LanterenDataPoint {
    private final DataType dataType;
    private DataSource dataSource;
    private long timestamp;
    /**
     * Empty arrays rather than null, so a point that has only int values still returns a float
     * array of length 0.
     */
    private float[] floatValues = new float[0];
    private int[] intValues = new int[0];

    private LanterenDataPoint(DataType dataType) {
        this.dataType = dataType;
    }

    public static LanterenDataPoint createLanterenDataPoint(DataType dataType) {
        return new LanterenDataPoint(dataType);
    }

    public DataType getDataType() {
        return dataType;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float[] getFloatValues() {
        return floatValues;
    }

    /**
     * Varargs: setFloatValues(1.5f, 2f) stores a new two-element array, while passing an existing
     * array stores that very array, so later changes to it show through.
     */
    public void setFloatValues(float... floatValues) {
        this.floatValues = floatValues;
    }

    public int[] getIntValues() {
        return intValues;
    }

    public void setIntValues(int... intValues) {
        this.intValues = intValues;
    }

    /** Builds a data point step by step. */
    public static class Builder {
        private final LanterenDataPoint dataPoint;

        public Builder(DataType dataType) {
            dataPoint = new LanterenDataPoint(dataType);
        }

        public DataType getDataType() {
            return dataPoint.dataType;
        }

        public Builder setDataSource(DataSource dataSource) {
            dataPoint.setDataSource(dataSource);
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            dataPoint.setTimestamp(timestamp);
            return this;
        }

        public Builder setFloatValues(float... values) {
            dataPoint.setFloatValues(values);
            return this;
        }

        public Builder setIntValues(int... values) {
            dataPoint.setIntValues(values);
            return this;
        }

        /**
         * Returns the wrapped instance, not a copy, so setter calls made on this Builder
         * afterwards still change the point already built.
         */
        public LanterenDataPoint build() {
            return dataPoint;
        }
    }
}
