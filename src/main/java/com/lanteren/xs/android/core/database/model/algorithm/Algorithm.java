/*
 * Persists a trigger algorithm keyed by its flow node id, with its variables in a child table. The
 * sensor characteristic UUIDs live in one text column: setCharacteristics joins them with the
 * separator and getCharacteristics splits and parses them back. Equality and hashing use only the
 * flow node id, so two objects for the same node match in sets and maps whatever their other
 * fields.
 */
package com.lanteren.xs.android.core.database.model.algorithm;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A trigger algorithm of the study, identified by the flow node that runs it: the algorithm class,
 * its name for the participant, the sensor characteristics it reads and its variables.
 */
@DatabaseTable(tableName = "algorithm")
public class Algorithm {
    public static final String CHARACTERISTICS_SEPARATOR = ";";

    /**
     * Assigned by the caller, not generated; as the id field it is also the value that
     * AlgorithmVariable and AlgorithmSensor rows refer to.
     */
    @DatabaseField(id = true)
    private int flowNodeId;
    @DatabaseField
    private String className;
    @DatabaseField
    private String displayName;
    /** The characteristics' UUIDs joined by CHARACTERISTICS_SEPARATOR. */
    @DatabaseField
    private String characteristics;
    /**
     * Eager, so the variables are read along with the algorithm; it stays null on an object built
     * with a constructor.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AlgorithmVariable> algorithmVariables;

    public Algorithm() {
    }

    public Algorithm(int flowNodeId, String className, String displayName, List<UUID> characteristics) {
        this.flowNodeId = flowNodeId;
        this.className = className;
        this.displayName = displayName;
        setCharacteristics(characteristics);
    }

    public int getFlowNodeId() {
        return flowNodeId;
    }

    public String getClassName() {
        return className;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<UUID> getCharacteristics() {
        List<UUID> uuids = new ArrayList<>();
        if (characteristics != null) {
            // Blank pieces are skipped, so an empty column gives an empty list; a piece that is
            // not a UUID makes UUID.fromString throw IllegalArgumentException.
            for (String uuid : characteristics.split(CHARACTERISTICS_SEPARATOR)) {
                if (!uuid.trim().isEmpty()) {
                    uuids.add(UUID.fromString(uuid.trim()));
                }
            }
        }
        return uuids;
    }

    /**
     * Two UUIDs a and b are stored as "a;b"; an empty list stores an empty string, which reads
     * back as an empty list.
     */
    public void setCharacteristics(List<UUID> uuids) {
        StringBuilder builder = new StringBuilder();
        for (UUID uuid : uuids) {
            if (builder.length() > 0) {
                builder.append(CHARACTERISTICS_SEPARATOR);
            }
            builder.append(uuid);
        }
        characteristics = builder.toString();
    }

    /** The variables stored for this algorithm when it was read; empty for a new object. */
    public List<AlgorithmVariable> getAlgorithmVariables() {
        // Returns a copy, so changes to the list do not reach the foreign collection.
        return algorithmVariables == null ? new ArrayList<>() : new ArrayList<>(algorithmVariables);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Algorithm && ((Algorithm) o).flowNodeId == flowNodeId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(flowNodeId);
    }

    @Override
    public String toString() {
        return "Algorithm{" + flowNodeId + ", " + className + ", " + displayName + "}";
    }
}
