package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * A questionnaire of the study. Its download data (name, downloadUrl, manifestUrl, formID, ...) are
 * FormProperty rows; uri is the form's content uri once it is registered.
 */
@DatabaseTable(tableName = "form")
public class Form {
    @DatabaseField(id = true)
    public Integer id;
    @DatabaseField
    public String uri;

    public Form() {
    }

    public Form(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public List<FormProperty> getProperties(StudyDatabaseHelper dbHelper) throws SQLException {
        return getProperties(dbHelper.getFormPropertyDao());
    }

    public List<FormProperty> getProperties(Dao<FormProperty, ?> formPropertyDao) throws SQLException {
        return formPropertyDao.queryForEq(FormProperty.FORM_ID, id);
    }
}
