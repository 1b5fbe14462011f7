/*
 * Binds a MessageActivity's mWebView field to the view with id webViewMessage, searched in the
 * window's decor view unless a source view is given, and clears that field on unbind, which may be
 * called only once.
 */
package com.lanteren.xs.android.core.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenWebView;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  public MessageActivity_ViewBinding(MessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    this.target = target;

    // ButterKnife's required-view lookup throws if the id is absent or the view is not a
    // LanterenWebView.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webViewMessage, "field 'mWebView'", LanterenWebView.class);
  }

  @Override
  public void unbind() {
    MessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
