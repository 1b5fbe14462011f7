// Stand-in for PausePlayButton of PlayerControlView (com.github.ogapants, JitPack only): shows the pause image while playing, else the play image.
package com.github.ogapants.playercontrolview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

public class PausePlayButton extends ImageButton {
    private Drawable pauseDrawable;
    private Drawable playDrawable;
    private boolean playing;

    public PausePlayButton(Context context) {
        super(context);
    }

    public void setPauseDrawable(Drawable drawable) {
        pauseDrawable = drawable;
        toggleImage(playing);
    }

    public void setPlayDrawable(Drawable drawable) {
        playDrawable = drawable;
        toggleImage(playing);
    }

    public void toggleImage(boolean isPlaying) {
        playing = isPlaying;
        setImageDrawable(isPlaying ? pauseDrawable : playDrawable);
    }
}
