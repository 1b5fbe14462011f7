package org.raltalor.collect.android.listeners;

import org.raltalor.collect.android.logic.IFormController;

/**
 * Receives the result of a FormLoaderTask.
 */
public interface FormLoaderListener {
    void loadingComplete(IFormController formController);

    void loadingError(String errorMsg);
}
