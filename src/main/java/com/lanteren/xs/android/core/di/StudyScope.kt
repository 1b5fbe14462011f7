/*
 * A Koin scope component for study data. close closes every part of the Unisens stored under
 * ExternalUnisens and then saves it, and getFromScope resolves any class from this scope.
 */
package com.lanteren.xs.android.core.di

import android.util.Log
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.getOrCreateScope
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.unisens.Unisens

class StudyScope : KoinScopeComponent {
    override val scope: Scope by getOrCreateScope()

    init {
        Log.e(StudyScope::class.simpleName, "Started study scope")
    }

    fun close() {
        val unisens = scope.get<Unisens>(
            qualifier = named("ExternalUnisens")
        )
        unisens.closeAll()
        unisens.save()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T: Any> getFromScope(clazz: Class<T>): T = scope.get(clazz.kotlin)
}
