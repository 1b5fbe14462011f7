/*
 * Links one algorithm to one sensor per row, forming a many-to-many join that the repositories
 * query by the ALGORITHM_ID and SENSOR_ID column names.
 */
package com.lanteren.xs.android.core.database.model.algorithm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Joins an algorithm to the sensor that feeds it.
 */
@DatabaseTable(tableName = "algorithmSensor")
public class AlgorithmSensor {
    public static final String ALGORITHM_ID = "algorithm_id";
    public static final String SENSOR_ID = "sensor_id";

    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Auto-refreshed, so reading a row also loads the full Algorithm and LanterenSensor rather
     * than objects holding only their ids.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = ALGORITHM_ID)
    private Algorithm algorithm;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = SENSOR_ID)
    private LanterenSensor sensor;

    public AlgorithmSensor() {
    }

    public AlgorithmSensor(Algorithm algorithm, LanterenSensor sensor) {
        this.algorithm = algorithm;
        this.sensor = sensor;
    }

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public LanterenSensor getSensor() {
        return sensor;
    }
}
