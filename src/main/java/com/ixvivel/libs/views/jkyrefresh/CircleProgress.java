/*
 * Draws a stroked arc whose sweep is proportional to a 0 to 100 progress value, starting at the
 * top and running clockwise. setMainProgress stores the value and requests a redraw.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 刷新头的圆环进度：按 0..100 画出相应角度的圆弧
 */
public class CircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int mainProgress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#FF5722"));
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setMainProgress(int progress) {
        mainProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // The stroke is centred on the oval's edge, so insetting by the full stroke width keeps it
        // inside the view bounds.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is twelve o'clock, so progress 25 sweeps 90 degrees to three o'clock. The
        // float divisor keeps progress 33 at 118.8 degrees instead of truncating it.
        canvas.drawArc(oval, -90, 360 * mainProgress / 100f, false, paint);
    }
}
