/*
 * Copies an array, in order, into a read-only list and rejects null elements.
 */
package com.lanteren.xs.android.core.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {
    public static List wrapArray(Object[] entity) {
        ArrayList tempList = new ArrayList<>(entity.length);
        for (Object element : entity) {
            // A null element throws NullPointerException before any list is returned, and a null
            // array already throws at entity.length.
            Objects.requireNonNull(element);
            tempList.add(element);
        }
        return Collections.unmodifiableList(tempList);
    }
}
