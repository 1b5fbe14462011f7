package com.lanteren.xs.android.stdlib.itemformats;

/**
 * An item format that lays itself out again when the screen's size changes (ODKView.resizeWidgets).
 */
public interface IResizable {
    void resize();
}
