/*
 * Binds a layout whose FrameLayout root contains a required VideoView with id videoView. Callers
 * get the holder from inflate, which builds and optionally attaches the tree, or from bind on an
 * existing root. bind fails with a NullPointerException carrying the resource name when the
 * VideoView is not found.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.lanteren.xs.android.core.R;

public final class FragmentVideoplaybackBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final VideoView videoView;

    private FragmentVideoplaybackBinding(FrameLayout rootView, VideoView videoView) {
        this.rootView = rootView;
        this.videoView = videoView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentVideoplaybackBinding inflate(LayoutInflater inflater) {
        // The one-argument form passes no parent, so the root gets no parent layout parameters and
        // is left detached.
        return inflate(inflater, null, false);
    }

    public static FragmentVideoplaybackBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131492973, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentVideoplaybackBinding bind(View rootView) {
        // Breaks out with the id of the first missing child view.
        int id;
        missingId: {
            // Looks only below the root; the assignment casts the found view to VideoView through
            // the generic return type.
            VideoView videoView = ViewBindings.findChildViewById(rootView, R.id.videoView);
            if (videoView == null) {
                id = R.id.videoView;
                break missingId;
            }

            return new FragmentVideoplaybackBinding((FrameLayout) rootView, videoView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
