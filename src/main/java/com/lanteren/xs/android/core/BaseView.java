package com.lanteren.xs.android.core;

/**
 * A view that is driven by a presenter of type T.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
