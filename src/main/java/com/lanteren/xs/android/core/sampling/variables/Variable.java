package com.lanteren.xs.android.core.sampling.variables;

import android.util.Log;

import java.util.Observable;

import timber.log.Timber;

/**
 * A study variable (a "mutable value"): a name and a text value, stored in the study database. Setting the value
 * stores it and tells the observers (with the new value as argument).
 */
public class Variable extends Observable {
    private final String name;
    private final String type;
    private final boolean readOnly;
    private String value;

    public Variable(String name, String value, String type, boolean readOnly) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.readOnly = readOnly;
    }

    /** The variable of that name, made with the default value (and stored) if there is none yet. */
    public static Variable getOrCreateVariable(String name, String type, String defaultValue) {
        Variables variables = Variables.getInstance();
        Variable variable = variables.get(name);
        if (variable == null) {
            variable = variables.put(name, new Variable(name, defaultValue, type, false));
        }
        return variable;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getValue() {
        return value;
    }

    /** Ignored for a read-only variable. */
    public void setValue(String value) {
        if (readOnly) {
            Timber.log(Log.WARN, "Variable %s is read-only", name);
            return;
        }
        this.value = value;
        Variables.getInstance().store(this);
        setChanged();
        notifyObservers(value);
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
