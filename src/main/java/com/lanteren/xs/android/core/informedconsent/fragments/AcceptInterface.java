/*
 * Declares onAccept, a boolean hook; each shown implementation returns true.
 */
package com.lanteren.xs.android.core.informedconsent.fragments;

public interface AcceptInterface {
    boolean onAccept();
}
