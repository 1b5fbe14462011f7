/*
 * Posts LiveData observer registration and removal to the main looper, so callers on any thread
 * can use them; the change takes effect later, not by the time the call returns.
 */
@file:JvmName("AbstractRestResponseActionKt")

package com.lanteren.xs.android.stdlib.sampling.actions

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T> LiveData<T>.observeForeverOnMainThread(observer: Observer<in T>) {
    Handler(Looper.getMainLooper()).post {
        observeForever(observer)
    }
}

fun <T> LiveData<T>.removeObserverOnMainThread(observer: Observer<in T>) {
    Handler(Looper.getMainLooper()).post {
        removeObserver(observer)
    }
}
