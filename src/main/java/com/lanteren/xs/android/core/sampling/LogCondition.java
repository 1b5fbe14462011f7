package com.lanteren.xs.android.core.sampling;

/**
 * Base of the log conditions: they log or monitor something while their source is true.
 */
public abstract class LogCondition extends FlowNode {
}
