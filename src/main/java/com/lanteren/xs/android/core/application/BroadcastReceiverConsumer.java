/*
 * Wraps lanterenXS.unregisterStoredReceiver as a raw Consumer bound to the app given at
 * construction. Each accepted object is cast to BroadcastReceiver, so any other type throws
 * ClassCastException.
 */
package com.lanteren.xs.android.core.application;

import android.content.BroadcastReceiver;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final class BroadcastReceiverConsumer implements Consumer {
    public final lanterenXS app;

    public BroadcastReceiverConsumer(lanterenXS app) {
        this.app = app;
    }

    @Override
    public final void accept(Object object) {
        lanterenXS.unregisterStoredReceiver(this.app, (BroadcastReceiver) object);
    }

    /**
     * Chaining is delegated to the default andThen in Consumer$_CC.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
