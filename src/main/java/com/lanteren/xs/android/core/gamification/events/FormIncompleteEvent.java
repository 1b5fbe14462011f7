package com.lanteren.xs.android.core.gamification.events;

/**
 * A form was left incomplete; posted on the EventBus for the gamification score.
 */
public class FormIncompleteEvent {
}
