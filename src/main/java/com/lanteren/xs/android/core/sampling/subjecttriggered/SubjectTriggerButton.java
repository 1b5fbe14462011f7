/*
 * While its combined source state is true the node sits in the process-wide SubjectTriggers map
 * under its own flow id, where screens find it; a false state or destroy takes it out. A click
 * marks the node through setWasClicked, and the intent that then reaches onBroadcastReceived fires
 * trigger once. An intent that comes without a click before it does nothing.
 */
package com.lanteren.xs.android.core.sampling.subjecttriggered;

import android.content.Intent;

import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;

/**
 * A button the participant presses to set the flow off. While its source is true it is offered in SubjectTriggers;
 * the button's click marks it clicked and sends an intent to this node, which then triggers.
 */
public class SubjectTriggerButton extends Trigger implements BroadcastReceivedListener {

    @FlowNodePropertyAnnotation(name = "Label", description = "Text of the button.", defaultValue = "Start", validation = "required:true", visibility = Level.DEVELOPER)
    public String label = "Start";

    @FlowNodePropertyAnnotation(name = "Group", description = "Buttons of the same group are shown together.", defaultValue = "", visibility = Level.DEVELOPER)
    public String groupId = "";

    private boolean wasClicked = false;

    @Override
    public void init() {
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        if (state) {
            SubjectTriggers.getInstance().put(getId(), this);
        } else {
            SubjectTriggers.getInstance().remove(getId());
        }
    }

    @Override
    public void onBroadcastReceived(Intent intent, boolean receivedInBackground) {
        // The flag is cleared before triggering, so one click gives one pulse even if more intents
        // for this node arrive afterwards.
        if (wasClicked) {
            wasClicked = false;
            trigger("Button pressed: " + label);
        }
    }

    @Override
    public void destroy() {
        // Removing the entry here means a destroyed node is no longer offered, even if its source
        // was still true when the flow stopped.
        SubjectTriggers.getInstance().remove(getId());
    }

    public String getLabel() {
        return label;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setWasClicked(boolean wasClicked) {
        this.wasClicked = wasClicked;
    }
}
