/*
 * Holds the two consent texts as HTML, whether a signature is needed and whether the participant
 * accepted, as one ORMLite row. Only accepted has a setter, so the texts and the signature flag
 * are set through the public fields.
 */
package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The study's consent texts and whether the participant accepted them.
 */
@DatabaseTable(tableName = "informedConsent")
public class InformedConsent {
    /**
     * Assigned by the caller rather than generated, so it must be set before the row is created.
     */
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public String studyHtmlValue;
    @DatabaseField
    public String appHtmlValue;
    @DatabaseField
    public boolean signatureRequired;
    @DatabaseField
    public boolean accepted;

    public InformedConsent() {
    }

    public String getStudyHtmlValue() {
        return studyHtmlValue;
    }

    public String getAppHtmlValue() {
        return appHtmlValue;
    }

    public boolean getSignatureRequired() {
        return signatureRequired;
    }

    public boolean getAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    @Override
    public String toString() {
        // Leaves out both HTML texts.
        return "InformedConsent{id=" + id + ", accepted=" + accepted + ", signatureRequired=" + signatureRequired + "}";
    }
}
