/*
 * Wraps lanterenXS.notifyStudyWarningReceiver as a raw Consumer bound to one app instance. Each
 * accepted object must be a BroadcastReceiverContract, or the cast throws ClassCastException;
 * andThen delegates to Consumer$_CC.
 */
package com.lanteren.xs.android.core.application;

import com.lanteren.xs.android.core.utils.BroadcastReceiverContract;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final class BroadcastReceiverContractConsumer implements Consumer {
    public final lanterenXS app;

    public BroadcastReceiverContractConsumer(lanterenXS app) {
        this.app = app;
    }

    @Override
    public final void accept(Object object) {
        lanterenXS.notifyStudyWarningReceiver(this.app, (BroadcastReceiverContract) object);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
