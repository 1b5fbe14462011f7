package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtil {

    /** Density-independent pixels to whole pixels, rounded. */
    public static int dp2px(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
