/*
 * Stores one named, typed parameter value of an algorithm, tied to it through the ALGORITHM_ID
 * column. Values are kept as strings with a ParameterValueType beside them, and only the value can
 * be changed after construction. AlgorithmVariableRepository deletes these rows by algorithm id
 * and creates them in batches.
 */
package com.lanteren.xs.android.core.database.model.algorithm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lanteren.xs.triggeralgorithm.annotation.ParameterValueType;

import java.util.UUID;

/**
 * A parameter of an algorithm. With a characteristic UUID its value is written to the sensor;
 * without one the participant enters it.
 */
@DatabaseTable(tableName = "algorithmVariable")
public class AlgorithmVariable {
    public static final String ALGORITHM_ID = "algorithm_id";

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String variableName;
    @DatabaseField
    private String description;
    @DatabaseField
    private String variableValue;
    /**
     * Stored by constant name, so the column survives reordering of ParameterValueType constants
     * but not renaming them.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private ParameterValueType type;
    @DatabaseField
    private UUID charUUID;
    /**
     * Not auto-refreshed: a loaded variable's algorithm carries only its flow node id, and its
     * other fields stay empty until the algorithm is refreshed or queried.
     */
    @DatabaseField(foreign = true, columnName = ALGORITHM_ID)
    private Algorithm algorithm;

    public AlgorithmVariable() {
    }

    public AlgorithmVariable(String variableName, String description, String variableValue, ParameterValueType type, UUID charUUID, Algorithm algorithm) {
        this.variableName = variableName;
        this.description = description;
        this.variableValue = variableValue;
        this.type = type;
        this.charUUID = charUUID;
        this.algorithm = algorithm;
    }

    public int getId() {
        return id;
    }

    public String getVariableName() {
        return variableName;
    }

    public String getDescription() {
        return description;
    }

    public String getVariableValue() {
        return variableValue;
    }

    public void setVariableValue(String variableValue) {
        this.variableValue = variableValue;
    }

    public ParameterValueType getType() {
        return type;
    }

    public UUID getCharUUID() {
        return charUUID;
    }

    public Algorithm getAlgorithm() {
        return algorithm;
    }
}
