/*
 * Declares an abstract class with no members, so it cannot be instantiated directly.
 */
package com.lanteren.xs.android.core.application;

public abstract class EmptyBase {
}
