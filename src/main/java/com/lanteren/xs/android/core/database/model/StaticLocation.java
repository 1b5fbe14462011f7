/*
 * Persists a named circular area as latitude, longitude and a radius in metres, with an optional
 * recording time. Only the name can be changed after construction; coordinates and radius are read
 * through getters.
 */
package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A named place: centre and radius in metres.
 */
@DatabaseTable(tableName = "staticLocation")
public class StaticLocation {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public double latitude;
    @DatabaseField
    public double longitude;
    @DatabaseField
    public float radius;
    /**
     * When the place was recorded (null for the study's own places).
     */
    @DatabaseField
    public Date time;

    public StaticLocation() {
    }

    /**
     * Leaves time null and id at 0, so ORMLite assigns the id when the row is created.
     */
    public StaticLocation(String name, double latitude, double longitude, float radius) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
