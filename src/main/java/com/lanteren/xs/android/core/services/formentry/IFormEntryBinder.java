package com.lanteren.xs.android.core.services.formentry;

import org.raltalor.collect.android.logic.IFormController;

/**
 * What FormEntryService offers to the form screen bound to it.
 */
public interface IFormEntryBinder {
    /**
     * Keeps the running form of the form or instance URI uri with the file its instance goes to.
     */
    void addNewFormController(IFormController formController, String instancePath, String uri);
}
