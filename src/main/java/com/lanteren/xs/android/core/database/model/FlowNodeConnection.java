package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An edge of the flow: the output of node `from` feeds the input of node `to`.
 */
@DatabaseTable(tableName = "flowNodeConnection")
public class FlowNodeConnection {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(columnName = "fromId")
    public int from;
    @DatabaseField(columnName = "toId")
    public int to;

    public FlowNodeConnection() {
    }

    public FlowNodeConnection(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
}
