package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The study the phone is coupled to; the table holds one row.
 */
@DatabaseTable(tableName = "study")
public class Study {
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public int version;
    @DatabaseField
    public int serverId;
    @DatabaseField
    public int probandSimpleId;
    @DatabaseField
    public int amountOfUnreadMessages;
    /** The study's settings (the file's config properties) as a JSON object of name to value. */
    @DatabaseField
    public String config;

    public Study() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public int getServerId() {
        return serverId;
    }

    public int getProbandSimpleId() {
        return probandSimpleId;
    }

    public int getAmountOfUnreadMessages() {
        return amountOfUnreadMessages;
    }

    public void setAmountOfUnreadMessages(int amountOfUnreadMessages) {
        this.amountOfUnreadMessages = amountOfUnreadMessages;
    }
}
