package com.lanteren.xs.android.core.gamification.events;

/**
 * An alarm ended without a response; posted on the EventBus for the gamification score.
 */
public class AlarmMissedEvent {
}
