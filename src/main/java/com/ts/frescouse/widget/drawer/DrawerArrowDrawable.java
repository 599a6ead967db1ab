/*
 * Draws the drawer icon as three stroked lines whose positions are interpolated by progress.
 * setProgress and setColor repaint through invalidateSelf, and subclasses decide mirroring through
 * isLayoutRtl. DrawerToggle feeds progress from the drawer's slide offset.
 */
package com.ts.frescouse.widget.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;

/**
 * The drawer icon: three bars at progress 0 that turn into a back arrow at progress 1.
 */
public abstract class DrawerArrowDrawable extends android.graphics.drawable.Drawable {

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private float progress;

    public DrawerArrowDrawable(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        // The intrinsic size is 24 dp square and the stroke is 2 dp, so at a density of 3 the icon
        // is 72 px with 6 px lines.
        size = (int) (24 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // The starting colour is an ARGB value set directly, whereas setColor resolves a resource
        // first.
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * When this returns true, draw mirrors the icon about its vertical centre line, so the arrow
     * points the other way.
     */
    public abstract boolean isLayoutRtl();

    /** 0 shows the three bars, 1 the arrow. */
    public void setProgress(float progress) {
        // No clamping is applied: values outside 0 to 1 extrapolate the lines past both shapes.
        this.progress = progress;
        invalidateSelf();
    }

    /** Takes a colour resource id. */
    public void setColor(int colorRes) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float left = b.left + b.width() * 0.15f, right = b.right - b.width() * 0.15f;
        // Worked on 100 by 100 bounds at the origin: left is 15, right 85, cy 50, gap 25 and half
        // 35. The middle bar always runs from 15 to 85.
        float cy = b.exactCenterY(), gap = b.height() / 4f, half = (right - left) / 2f;
        // save and restore keep the RTL mirroring from leaking into whatever draws on the canvas
        // afterwards.
        canvas.save();
        if (isLayoutRtl()) {
            canvas.scale(-1, 1, b.exactCenterX(), cy);
        }
        // The outer bars swing from the sides of the icon to the two strokes of the arrow's head.
        float endX = right + (left + half - right) * progress;
        // At progress 0 the outer lines run from (15, 25) to (85, 25) and from (15, 75) to (85,
        // 75), giving three bars. At progress 1, startDy is 0, endX is 50 and endDy is 35, so both
        // start at (15, 50) and end at (50, 15) and (50, 85), an arrowhead pointing left.
        float endDy = gap + (half - gap) * progress;
        float startDy = gap * (1 - progress);
        canvas.drawLine(left, cy - startDy, endX, cy - endDy, paint);
        canvas.drawLine(left, cy, right, cy, paint);
        canvas.drawLine(left, cy + startDy, endX, cy + endDy, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because only the strokes are painted and the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
