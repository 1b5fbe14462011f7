/*
 * Registers a layout listener on the first child of the activity's content frame. After each
 * layout pass, the listener sets that child's height from the window's visible frame. The root
 * view's height stands for the height without the keyboard.
 */
package com.lanteren.xs.android.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Full-screen activities don't resize for the soft keyboard (Android issue 5497): this shrinks the
 * content view to the visible area whenever the layout changes.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        // The registered listener holds the new instance and keeps it alive, so no reference is
        // returned.
        new AndroidBug5497Workaround(activity);
    }

    /** The theme's action bar height in pixels, 0 when the theme names none. */
    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    private final View childOfContent;
    private final FrameLayout.LayoutParams layoutParams;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        layoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // usableHeightPrevious starts at 0, so the first pass always resizes. The pass that
        // requestLayout causes sees no change, which stops a loop.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Root 2000 px and visible 1200 px give an 800 px gap, which exceeds 500, so the child
            // gets 1200 px. A 100 px gap keeps all 2000 px.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                layoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                layoutParams.height = usableHeightSansKeyboard;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
