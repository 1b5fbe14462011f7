package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One setting of a flow node, as name and string value (set on the node's field of that name).
 */
@DatabaseTable(tableName = "flowNodeProperty")
public class FlowNodeProperty {
    public static final String FLOW_NODE_ID = "flowNode_id";

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(columnName = FLOW_NODE_ID)
    public int flowNodeId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String value;

    public FlowNodeProperty() {
    }

    public FlowNodeProperty(int flowNodeId, String name, String value) {
        this.flowNodeId = flowNodeId;
        this.name = name;
        this.value = value;
    }

    public int getFlowNodeId() {
        return flowNodeId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
