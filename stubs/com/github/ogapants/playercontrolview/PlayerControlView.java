// Stand-in for PlayerControlView (com.github.ogapants, JitPack only): play/pause, seek buttons and the times of a MediaPlayerControl, shown at the bottom of a container.
package com.github.ogapants.playercontrolview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import java.util.Locale;

public class PlayerControlView extends FrameLayout {
    private static final int FAST_REWIND_MS = 5_000;
    private static final int FAST_FORWARD_MS = 15_000;

    private final ViewHolder viewHolder;
    private MediaController.MediaPlayerControl player;

    public PlayerControlView(Context context) {
        super(context);
        viewHolder = new ViewHolder(context);
        addView(viewHolder.controlsBackground);
        viewHolder.pausePlayButton.setOnClickListener(v -> {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                show();
            }
        });
        viewHolder.fastRewindButton.setOnClickListener(v -> seekBy(-FAST_REWIND_MS));
        viewHolder.fastForwardButton.setOnClickListener(v -> seekBy(FAST_FORWARD_MS));
        hide();
    }

    private void seekBy(int ms) {
        if (player != null) {
            player.seekTo(player.getCurrentPosition() + ms);
            show();
        }
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        viewHolder.pausePlayButton.toggleImage(player.isPlaying());
    }

    /** Adds the controls to the bottom of the container (moving them from an earlier one). */
    public void attach(ViewGroup container) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void show() {
        setVisibility(VISIBLE);
        if (player != null) {
            viewHolder.pausePlayButton.toggleImage(player.isPlaying());
            viewHolder.currentTimeText.setText(formatTime(player.getCurrentPosition()));
            viewHolder.totalTimeText.setText(formatTime(player.getDuration()));
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        viewHolder.pausePlayButton.setEnabled(enabled && (player == null || player.canPause()));
        viewHolder.fastRewindButton.setEnabled(enabled && (player == null || player.canSeekBackward()));
        viewHolder.fastForwardButton.setEnabled(enabled && (player == null || player.canSeekForward()));
        super.setEnabled(enabled);
    }

    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static final class ViewHolder {
        public final LinearLayout controlsBackground;
        public final TextView totalTimeText;
        public final TextView currentTimeText;
        public final PausePlayButton pausePlayButton;
        public final ImageButton fastForwardButton;
        public final ImageButton fastRewindButton;

        private ViewHolder(Context context) {
            controlsBackground = new LinearLayout(context);
            controlsBackground.setGravity(Gravity.CENTER);
            currentTimeText = new TextView(context);
            fastRewindButton = new ImageButton(context);
            pausePlayButton = new PausePlayButton(context);
            fastForwardButton = new ImageButton(context);
            totalTimeText = new TextView(context);
            controlsBackground.addView(currentTimeText);
            controlsBackground.addView(fastRewindButton);
            controlsBackground.addView(pausePlayButton);
            controlsBackground.addView(fastForwardButton);
            controlsBackground.addView(totalTimeText);
        }
    }
}
