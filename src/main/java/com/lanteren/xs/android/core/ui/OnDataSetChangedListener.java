package com.lanteren.xs.android.core.ui;

/**
 * Told when an adapter changed the data it shows (e.g. a study warning was hidden), so the owner can rebuild its view.
 */
public interface OnDataSetChangedListener {
    void onDataSetChanged();
}
