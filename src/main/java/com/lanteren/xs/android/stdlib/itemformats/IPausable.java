package com.lanteren.xs.android.stdlib.itemformats;

/**
 * Marks an item format during which the form's timeout is paused (FormEntryActivity tells the
 * flow node while such an item is on screen).
 */
public interface IPausable {
}
