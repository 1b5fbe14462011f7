package com.lanteren.xs.android.core.forms;

/**
 * A widget whose answer comes back as an activity result (a picture, a recording, an external
 * app's data), handed over by ODKView.setBinaryData.
 */
public interface IBinaryWidget {
    void setBinaryData(Object answer);

    /**
     * True while the widget has started an activity whose result it waits for.
     */
    boolean isWaitingForBinaryData();
}
