/*
 * Spinner that draws a 270-degree white arc and moves it forward 10 degrees on each frame. Each
 * draw schedules the next one 30 ms later while the view is VISIBLE, so a full turn takes about 36
 * frames, or roughly 1.1 s.
 */
package com.ixvivel.ec.view.jkyplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 白色的加载动画：一段转动的圆弧，显示时一直转。
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, converted to pixels with the display density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Insets the oval by the stroke width so that the stroke is not clipped at the view's
        // edges.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        angle = (angle + 10) % 360;
        // Checks only this view's own visibility flag; once it is not VISIBLE no further frame is
        // scheduled, and the spinning resumes only after something else redraws the view.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(30);
        }
    }
}
