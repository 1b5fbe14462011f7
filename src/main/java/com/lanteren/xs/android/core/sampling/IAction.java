package com.lanteren.xs.android.core.sampling;

/**
 * A node that does something when its source rises and then hands a pulse on to its sinks.
 */
public interface IAction extends IFlowNode {
    /** A pulse: true, then false, so each sink sees one rising edge. */
    default void trigger() {
        setState(true);
        setState(false);
    }
}
