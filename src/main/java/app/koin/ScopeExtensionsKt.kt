/*
 * Builds a per-object scope id from a_2.a of the class plus the hash code, and uses that id to
 * find or resolve a b_2 through koin.
 */
package app.koin

import B8.a_2
import l5.m_2
import l5.n_2
import w8.d_2
import y8.b_2

fun o8.b_2.resolveInstance(parameters: Any? = null): b_2 = koin.b(scopeId, classQualifier, parameters)

fun o8.b_2.injectLazy(): m_2<b_2> = n_2.b { resolveOrCreate() }

private fun o8.b_2.resolveOrCreate(): b_2 =
        findScope() ?: resolveInstance()

val Any.scopeId: String
    get() = a_2.a(this::class) + "@" + hashCode().toString()

val Any.classQualifier: d_2
    get() = d_2(this::class)

fun o8.b_2.findScope(): b_2? =
        koin.f(scopeId)
