/*
 * Binds the form item layout, whose only view is a TextView that is both the root and the formName
 * label. The inflate overloads create that view and hand it to bind, which needs no child lookup
 * because the root itself fills the field.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

public final class ItemFormBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView formName;

  private ItemFormBinding(@NonNull TextView rootView, @NonNull TextView formName) {
    this.rootView = rootView;
    this.formName = formName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so root is the TextView itself; parent, if given, only supplies layout
    // params, and attachToParent true needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.item_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // formName and rootView are the same object; a root that is not a TextView throws
    // ClassCastException here.
    TextView formName = (TextView) rootView;

    return new ItemFormBinding((TextView) rootView, formName);
  }
}
