package com.lanteren.xs.android.core.gamification.events;

/**
 * Asks the gamification score to change by delta (negative lowers it); posted on the EventBus, name says by whom.
 */
public class ChangeGamificationScoreEvent {
    private final String name;
    private final int delta;

    public ChangeGamificationScoreEvent(String name, int delta) {
        this.name = name;
        this.delta = delta;
    }

    public String getName() {
        return name;
    }

    public int getDelta() {
        return delta;
    }
}
