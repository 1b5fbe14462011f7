// Stand-in for com.dd.CircularProgressButton (circular-progress-button, a JCenter library): a button whose progress 0/1..99/100/-1 shows idle/running/done/error texts.
package com.dd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {
    private int progress;
    private boolean indeterminateProgressMode;
    private final CharSequence idleText;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleText = getText();
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        this.indeterminateProgressMode = indeterminateProgressMode;
    }

    public boolean isIndeterminateProgressMode() {
        return indeterminateProgressMode;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The complete, error and in-progress texts are fixed characters here, where the library reads
     * them from attributes. indeterminateProgressMode changes nothing in this method.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progress == 0) {
            setText(idleText);
        } else if (progress == 100) {
            setText("\u2713");
        } else if (progress == -1) {
            setText("\u2717");
        } else {
            setText("\u2026");
        }
    }
}
