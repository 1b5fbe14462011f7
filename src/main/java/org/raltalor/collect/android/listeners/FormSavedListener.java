package org.raltalor.collect.android.listeners;

/**
 * Receives the status of a SaveToDiskTask (SaveToDiskTask.SAVED, SAVE_ERROR, SAVED_AND_EXIT or the
 * javarosa answer status of the question that failed validation).
 */
public interface FormSavedListener {
    void savingComplete(int saveStatus);
}
