package com.lanteren.xs.android.stdlib.sampling.conditions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.Condition;
import com.lanteren.xs.android.core.sampling.FlowNode;

/**
 * True while every source is true. FlowNode hands it every change of a source, not only changes of their OR.
 */
@FlowNodeAnnotation(name = "Logic And", category = "Logic", description = "This condition is true if all of its sources are true.", weight = "3010", visibility = Level.DEVELOPER)
public class LogicAndCondition extends Condition {

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        boolean all = true;
        for (FlowNode node : sourceList) {
            all = all && node.getState();
        }
        setState(all);
    }
}
