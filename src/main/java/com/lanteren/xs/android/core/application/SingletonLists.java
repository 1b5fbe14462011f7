/*
 * Builds a one-element read-only list through ImmutableLists.wrapArray, so a null entity throws
 * NullPointerException.
 */
package com.lanteren.xs.android.core.application;

import java.util.List;

public abstract class SingletonLists {
    public static List wrap(Object entity) {
        return ImmutableLists.wrapArray(new Object[]{entity});
    }
}
