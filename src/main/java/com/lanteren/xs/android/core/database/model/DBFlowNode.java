package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A node of the study's flow: the class that runs it (a trigger, condition or action) and its id.
 * Its settings are FlowNodeProperty rows, its edges FlowNodeConnection rows.
 */
@DatabaseTable(tableName = "flowNode")
public class DBFlowNode {
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public String type;

    public DBFlowNode() {
    }

    public DBFlowNode(int id, String type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
