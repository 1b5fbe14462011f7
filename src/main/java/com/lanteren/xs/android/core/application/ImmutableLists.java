package com.lanteren.xs.android.core.application;

import j$.util.DesugarCollections;
import j$.util.Objects;

import java.util.ArrayList;
import java.util.List;

public abstract class ImmutableLists {
    /**
     * Copies the array into an unmodifiable list. A null element throws before any list is
     * returned. An empty array gives an empty list.
     */
    public static List wrapArray(Object[] entity) {
        ArrayList tempList = new ArrayList<>(entity.length);
        for (Object element : entity) {
            Objects.requireNonNull(element);
            tempList.add(element);
        }
        return DesugarCollections.unmodifiableList(tempList);
    }
}
