/*
 * Wraps the sleep-box item layout, whose views are inflated straight into a caller-supplied parent
 * rather than under a root of their own. inflate adds the layout's children to that parent, and
 * bind then looks up the button and the label under that same parent. The binding's root is
 * therefore the parent that was passed in, and getRoot hands that container back.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanteren.xs.android.core.R;

public final class ItemChronorecordSleepBoxBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton imgButton;

  @NonNull
  public final TextView textView;

  private ItemChronorecordSleepBoxBinding(@NonNull View rootView, @NonNull ImageButton imgButton,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.imgButton = imgButton;
    this.textView = textView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChronorecordSleepBoxBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check runs even though the parameter is annotated non-null, because the annotation is
    // not enforced at runtime; it fails with the argument's name before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument form attaches the inflated views to parent and its return value is
    // dropped; bind is given parent because that is where the views now live.
    inflater.inflate(R.layout.item_chronorecord_sleep_box, parent);
    return bind(parent);
  }

  @NonNull
  public static ItemChronorecordSleepBoxBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.imgButton;
      ImageButton imgButton = ViewBindings.findChildViewById(rootView, id);
      if (imgButton == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new ItemChronorecordSleepBoxBinding(rootView, imgButton, textView);
    }
    // id still holds the ID of the lookup that failed: with imgButton found but textView absent,
    // it holds R.id.textView, so the message carries textView's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
