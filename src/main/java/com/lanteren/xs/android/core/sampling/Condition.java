package com.lanteren.xs.android.core.sampling;

/**
 * Base of the conditions: a true source activates the condition, a false one deactivates it and clears its state.
 * The subclass reports with setState() while active.
 */
public abstract class Condition extends FlowNode implements ICondition {

    protected String conditionReason = "";

    @Override
    public void init() {
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        if (state) {
            activateCondition();
        } else {
            deactivateCondition();
            setState(false);
        }
    }

    @Override
    public void activateCondition() {
    }

    @Override
    public void deactivateCondition() {
    }

    @Override
    public String getConditionReason() {
        return conditionReason;
    }
}
