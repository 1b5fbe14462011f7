/*
 * Passes each back-stack change of a fragment manager on to
 * NavigationExtKt.deliverNavigationResult, together with the fragment manager, saved-state bundle
 * and navigation callback that were given when the listener was built.
 */
package com.lanteren.xs.android.core.utils;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import callbacks.NavigationCallback;

public final class NavigationBackStackListener
    implements FragmentManager.OnBackStackChangedListener {
  public final FragmentManager fragmentManager;

  public final Bundle savedState;

  public final NavigationCallback callback;

  public NavigationBackStackListener(FragmentManager fragmentManager, Bundle savedState, NavigationCallback callback) {
    this.fragmentManager = fragmentManager;
    this.savedState = savedState;
    this.callback = callback;
  }
  public void onBackStackChanged() {
    // All three fields are passed unchanged on every change, so the same bundle and callback are
    // used again each time the back stack moves.
    NavigationExtKt.deliverNavigationResult(fragmentManager, savedState, callback);
  }
}
