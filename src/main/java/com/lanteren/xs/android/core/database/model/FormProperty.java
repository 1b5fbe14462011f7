/*
 * Stores a form's properties as rows of name and value, each tied to a form id, and folds a
 * collection of them into a map. Form.getProperties fetches the rows by matching FORM_ID against
 * the form's id, and toHashMap turns them into name-to-value lookups.
 */
package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.HashMap;

/**
 * One name/value pair of a form.
 */
@DatabaseTable(tableName = "formProperty")
public class FormProperty {
    /**
     * Column name shared with Form.getProperties, which queries rows by it; changing it changes
     * the stored column.
     */
    public static final String FORM_ID = "form_id";

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(columnName = FORM_ID)
    public Integer formId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String value;

    public FormProperty() {
    }

    public FormProperty(Integer formId, String name, String value) {
        this.formId = formId;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** name to value; a later row of the same name wins. */
    public static HashMap<String, String> toHashMap(Collection<FormProperty> properties) {
        HashMap<String, String> map = new HashMap<>();
        for (FormProperty property : properties) {
            // For rows (a,1) then (a,2) the map is {a=2}; a null name becomes a null key, which
            // HashMap accepts.
            map.put(property.name, property.value);
        }
        return map;
    }
}
