package com.lanteren.xs.android.apiclient.data.model;

/**
 * Where a data point comes from, e.g. a coupled sensor by its name.
 */
public class DataSource {
    public enum EnumDataSourceType {
        SENSOR
    }

    private final String name;
    private final EnumDataSourceType type;

    public DataSource(String name, EnumDataSourceType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public EnumDataSourceType getType() {
        return type;
    }
}
