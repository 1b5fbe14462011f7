/*
 * Holds the latest points given to setPoints and, on every draw, paints a filled yellow circle at
 * each one; each call replaces the whole array and requests a redraw.
 */
package com.lanteren.xs.android.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/** Draws the points where the scanner found a code, over the camera picture. */
public class PointsOverlayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointF[] points = new PointF[0];

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPoints(PointF[] points) {
        // A null becomes an empty array, so onDraw draws nothing instead of failing.
        this.points = points == null ? new PointF[0] : points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 8 dp in pixels, so 16 px at density 2.0.
        float radius = 8 * getResources().getDisplayMetrics().density;
        for (PointF point : points) {
            canvas.drawCircle(point.x, point.y, radius, paint);
        }
    }
}
