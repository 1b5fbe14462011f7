/*
 * Fires a trigger for each SMS_RECEIVED broadcast while its source is on. init builds the intent
 * filter and a receiver whose onReceive calls trigger, and must run first; onSourceStateChanged
 * registers the receiver on the context when the state turns true and unregisters it when false.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;

/**
 * Trigger for the reception of an SMS.
 */
@FlowNodeAnnotation(
	category = "Context",
	weight = "1020",
	name = "SMS received",
	description = "This condition is true if the user has received an SMS.",
	visibility = Level.DEVELOPER,
	androidPermissions = Manifest.permission.RECEIVE_SMS)
public class SMSReceivedTrigger extends Trigger {
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private IntentFilter theFilter;
	private BroadcastReceiver yourReceiver;

	@Override
	public void init() {
		theFilter = new IntentFilter();
		theFilter.addAction(ACTION);
		// The broadcast's contents are ignored; every delivery produces the same "SMS Received"
		// trigger.
		yourReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				trigger("SMS Received");
			}
		};
	}

	@Override
	public void onSourceStateChanged(FlowNode flowNode, boolean state) {
		if (state) {
			context.registerReceiver(yourReceiver, theFilter);
		} else {
			// unregisterReceiver throws if the receiver is not registered, for example on an
			// off-state that arrives before any on-state.
			try {
				context.unregisterReceiver(yourReceiver);
			} catch (Exception e) {
				// receiver was not registered
			}
		}
	}

}
