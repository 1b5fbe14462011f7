package com.lanteren.xs.android.core.sampling;

/**
 * Base of the actions: the work is done in onSourceStateChanged on a rising source, then trigger() pulses the sinks.
 */
public abstract class Action extends FlowNode implements IAction {
}
