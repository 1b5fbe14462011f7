/*
 * Condition that builds a Threshold in init; check evaluates the fixed reading "140" against it,
 * and source state changes are ignored.
 */
package com.lanteren.xs.android.stdlib.sampling.unused;

import com.lanteren.xs.android.core.sampling.Condition;
import com.lanteren.xs.android.core.sampling.FlowNode;

public class HeartRateThresholdTrigger extends Condition {
    private Threshold threshold;
      
    @Override
    public void init() {
	threshold = new Threshold();
    }
        
    
    public boolean check() {
	return threshold.evaluate("140");
    }

    @Override
    public void onSourceStateChanged(FlowNode flowNode, boolean state) {
    
    }
    
    
}
