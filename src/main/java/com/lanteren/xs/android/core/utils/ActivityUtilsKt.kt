/*
 * Lets an activity declare a view-binding property that is inflated from its layoutInflater on
 * first read; LazyThreadSafetyMode.NONE skips locking, so that first read must happen on a single
 * thread.
 */
@file:JvmName("ActivityUtilsKt")

package com.lanteren.xs.android.core.utils

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

fun <T : ViewBinding> AppCompatActivity.viewBinding(bindingInflater: (LayoutInflater) -> T) =
    lazy(LazyThreadSafetyMode.NONE) {
        bindingInflater.invoke(layoutInflater)
    }
