// Stand-in for PatternLockView (com.andrognito.patternlockview, not on Maven Central): only the view the bindings look up.
package com.andrognito.patternlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PatternLockView extends View {
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
