package org.raltalor.collect.android.listeners;

import android.view.View;

import org.raltalor.collect.android.activities.FormEntryActivity;

/**
 * Told when the widgets of a screen are ready to be shown.
 */
public interface OnInitializedListener {
    void onInitialized(View view, FormEntryActivity.AnimationType type);
}
