/*
 * Inflates activity_gamification or wraps an existing view, holding its LinearLayout root and the
 * GamificationScoreView found under ID gamification_score_view. bind returns a binding only after
 * that view is found; otherwise it throws NullPointerException with the ID's resource name.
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

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.GamificationScoreView;

public final class ActivityGamificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GamificationScoreView gamificationScoreView;

  private ActivityGamificationBinding(@NonNull LinearLayout rootView,
      @NonNull GamificationScoreView gamificationScoreView) {
    this.rootView = rootView;
    this.gamificationScoreView = gamificationScoreView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGamificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGamificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Created detached, then attached by addView only when attachToParent is true, in which case
    // parent must be non-null.
    View root = inflater.inflate(R.layout.activity_gamification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGamificationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only ID looked up, so reaching the throw can only mean it was missing.
      id = R.id.gamification_score_view;
      GamificationScoreView gamificationScoreView = ViewBindings.findChildViewById(rootView, id);
      if (gamificationScoreView == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new ActivityGamificationBinding((LinearLayout) rootView, gamificationScoreView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
