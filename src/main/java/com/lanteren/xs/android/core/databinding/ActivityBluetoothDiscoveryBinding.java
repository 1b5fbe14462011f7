/*
 * Inflates activity_bluetooth_discovery or wraps an existing view, holding typed references to a
 * nested LinearLayout, a ListView, a ProgressBar and a TextView under a LinearLayout root. Both
 * inflate overloads delegate to bind. bind resolves the four children in a fixed order and either
 * returns a fully populated binding or throws NullPointerException naming the first missing ID.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;

public final class ActivityBluetoothDiscoveryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final ListView lvAvailableDevices;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final TextView tvBtDiscoveryState;

  private ActivityBluetoothDiscoveryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayout1, @NonNull ListView lvAvailableDevices,
      @NonNull ProgressBar progressBar1, @NonNull TextView tvBtDiscoveryState) {
    this.rootView = rootView;
    this.linearLayout1 = linearLayout1;
    this.lvAvailableDevices = lvAvailableDevices;
    this.progressBar1 = progressBar1;
    this.tvBtDiscoveryState = tvBtDiscoveryState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBluetoothDiscoveryBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent, so the root is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBluetoothDiscoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the view is returned by itself. The explicit addView below
    // attaches it and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_bluetooth_discovery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBluetoothDiscoveryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order decides which ID is reported. If linearLayout1 and lvAvailableDevices are
      // found but progressBar1 is not, id is R.id.progressBar1 when the break reaches the throw.
      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.lvAvailableDevices;
      ListView lvAvailableDevices = ViewBindings.findChildViewById(rootView, id);
      if (lvAvailableDevices == null) {
        break missingId;
      }

      id = R.id.progressBar1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.tvBtDiscoveryState;
      TextView tvBtDiscoveryState = ViewBindings.findChildViewById(rootView, id);
      if (tvBtDiscoveryState == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if rootView is not a LinearLayout.
      return new ActivityBluetoothDiscoveryBinding((LinearLayout) rootView, linearLayout1,
          lvAvailableDevices, progressBar1, tvBtDiscoveryState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
