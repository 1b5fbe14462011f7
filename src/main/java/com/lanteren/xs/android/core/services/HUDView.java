/*
 * View group that lays out no children and only paints a white background with a centred black
 * waiting notice.
 */
package com.lanteren.xs.android.core.services;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

class HUDView extends ViewGroup {

    private Paint mLoadPaint;

    public HUDView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; this turns drawing on so the notice is painted.
        setWillNotDraw(false);

        mLoadPaint = new Paint();
        mLoadPaint.setAntiAlias(true);
        mLoadPaint.setTextSize(30);
        mLoadPaint.setTextAlign(Paint.Align.CENTER);
        mLoadPaint.setARGB(255, 255, 0, 0);
        // setColor replaces the colour set by setARGB just above, so the text is black.
        mLoadPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        // With CENTER alignment, x is the text's horizontal centre; y is its baseline at half the
        // canvas height.
        canvas.drawText("Locked App. Please wait...", canvas.getWidth()/2, canvas.getHeight()/2, mLoadPaint);
    }

}
