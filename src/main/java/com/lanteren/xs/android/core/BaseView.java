package com.lanteren.xs.android.core;

/**
 * A view that is given its presenter.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
