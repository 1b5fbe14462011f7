package org.raltalor.collect.android.listeners;

/**
 * Told by a widget that its answer is complete and the form may go on to the next screen.
 */
public interface AdvanceToNextListener {
    void advance();
}
