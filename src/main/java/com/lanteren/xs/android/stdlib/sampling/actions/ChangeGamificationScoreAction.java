/*
 * When its source turns true, posts a gamification score change of scoreDelta to the default
 * EventBus and then triggers its successors. init must run first so that the bus is set.
 */
package com.lanteren.xs.android.stdlib.sampling.actions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.gamification.events.ChangeGamificationScoreEvent;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;

import org.greenrobot.eventbus.EventBus;

@FlowNodeAnnotation(name = "Change Gamification Score", category = "Gamification", description = "This action lowers or highers the total gamification score.", visibility = Level.DEVELOPER, weight = "1100")
public class ChangeGamificationScoreAction extends Action {

    @FlowNodePropertyAnnotation(name = "Score delta", description = "Count which should be added or removed (negative values allowed) from gamification score.", defaultValue = "5", validation = "required:true", visibility = Level.DEVELOPER)
    public Integer scoreDelta = 0;

    private EventBus eventBus;

    @Override
    public void init() {
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        if (state) {
            eventBus.post(new ChangeGamificationScoreEvent(ChangeGamificationScoreEvent.class.getSimpleName(), scoreDelta));
            trigger();
        }
    }
}
