package com.lanteren.xs.android.core.sampling.variables;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.database.model.DBVariable;
import com.lanteren.xs.android.core.di.DatabaseScope;

import org.koin.java.KoinJavaComponent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The study's variables by name, one set for the process. They are read from the study database (the current
 * DatabaseScope's) on first use; put and Variable.setValue write them back.
 */
public class Variables {
    private static Variables instance = null;

    private final Map<String, Variable> variables = new LinkedHashMap<>();
    private boolean loaded = false;

    public static synchronized Variables getInstance() {
        if (instance == null) {
            instance = new Variables();
        }
        return instance;
    }

    public synchronized Variable get(String name) {
        load();
        return variables.get(name);
    }

    /** Stores the variable under the name and returns it (not the one it replaced). */
    public synchronized Variable put(String name, Variable variable) {
        load();
        variables.put(name, variable);
        store(variable);
        return variable;
    }

    public synchronized Collection<Variable> getVariables() {
        load();
        return new ArrayList<>(variables.values());
    }

    /** Forgets the variables read so far; the next use reads them again from the database. */
    public synchronized void clear() {
        variables.clear();
        loaded = false;
    }

    synchronized void store(Variable variable) {
        try {
            Dao<DBVariable, Integer> dao = variableDao();
            DBVariable row = dao.queryBuilder().where().eq("name", variable.getName()).queryForFirst();
            if (row == null) {
                dao.create(new DBVariable(variable.getName(), variable.getValue()));
            } else {
                row.setValue(variable.getValue());
                dao.update(row);
            }
        } catch (SQLException e) {
            Timber.log(Log.ERROR, e, "Could not store variable %s", variable.getName());
        }
    }

    private void load() {
        if (loaded) {
            return;
        }
        try {
            for (DBVariable row : variableDao().queryForAll()) {
                if (!variables.containsKey(row.getName())) {
                    variables.put(row.getName(), new Variable(row.getName(), row.getValue(), "String", false));
                }
            }
            loaded = true;
        } catch (SQLException e) {
            Timber.log(Log.ERROR, e, "Could not read the variables");
        }
    }

    private static Dao<DBVariable, Integer> variableDao() throws SQLException {
        return KoinJavaComponent.<DatabaseScope>get(DatabaseScope.class).getFromScope(StudyDatabaseHelper.class).getVariableDao();
    }
}
