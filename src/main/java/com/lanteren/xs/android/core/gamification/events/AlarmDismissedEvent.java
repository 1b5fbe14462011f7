package com.lanteren.xs.android.core.gamification.events;

/**
 * An alarm was dismissed by the participant; posted on the EventBus for the gamification score.
 */
public class AlarmDismissedEvent {
}
