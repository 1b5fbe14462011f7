package com.lanteren.xs.android.core;

/**
 * A presenter of a screen: started when its view shows, stopped when it goes.
 */
public interface BasePresenter {
    void start();

    void stop();
}
