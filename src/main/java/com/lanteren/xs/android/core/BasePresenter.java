package com.lanteren.xs.android.core;

/**
 * A presenter of a screen or an item: started when its view shows, stopped when it goes.
 */
public interface BasePresenter {
    void start();

    void stop();
}
