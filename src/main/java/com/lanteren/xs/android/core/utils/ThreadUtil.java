/*
 * Runs a consumer on the main thread by posting it to a Handler on the main looper.
 */
package com.lanteren.xs.android.core.utils;

import io.reactivex.functions.Consumer;

import android.os.Handler;
import android.os.Looper;

import timber.log.Timber;

public class ThreadUtil {
	
	public static void runOnMainThread(Consumer<Object> consumer){
		Handler mainHandler = new Handler(Looper.getMainLooper());

		// The consumer always receives null; its exceptions are logged.
		Runnable myRunnable = () -> {
			try {
				consumer.accept(null);
			} catch (Exception e) {
				Timber.e(e);
			}
		};

		mainHandler.post(myRunnable);
	}
}
