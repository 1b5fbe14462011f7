package com.lanteren.xs.android.core.gamification.events;

/**
 * A form was completed; posted on the EventBus for the gamification score.
 */
public class FormCompletedEvent {
}
