/*
 * A stateless raw Predicate that asks lanterenXS.isPermissionsChangedReceiver about each
 * BroadcastReceiverContract; and, negate and or delegate to the defaults in Predicate$_CC.
 */
package com.lanteren.xs.android.core.application;

import com.lanteren.xs.android.core.utils.BroadcastReceiverContract;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

public final class BroadcastReceiverPredicate implements Predicate {
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        return lanterenXS.isPermissionsChangedReceiver((BroadcastReceiverContract) obj);
    }
}
