package com.lanteren.xs.android.core;

import android.content.Context;

/**
 * Creates the presenter of type T for a view (ObjectCreator gives it the application context).
 */
public interface PresenterSupplier<T> {
    T getPresenter(Context context);
}
