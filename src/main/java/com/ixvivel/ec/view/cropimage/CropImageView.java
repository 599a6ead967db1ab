/*
 * Draws a bitmap scaled to fit and centred in the view, darkens everything outside a 16:9 frame,
 * and lets a drag move that frame. The frame is kept in bitmap pixels. onDraw stores the display
 * scale, and onTouchEvent uses that scale to turn finger movement into pixel offsets, clamped so
 * the frame never leaves the bitmap.
 */
package com.ixvivel.ec.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 16:9 裁剪框：图片按比例居中显示，框取图片内最大的 16:9 区域，可拖动，
 * getPoint() 给出框左上角在图片中的像素坐标。
 */
public class CropImageView extends View {

    private Bitmap bitmap;
    /** 裁剪框，图片像素坐标 */
    private final Rect frame = new Rect();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    /**
     * Set in every onDraw; before the first draw, touches use 1.
     */
    private float scale = 1;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(0xffffffff);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    /** 设置图片，裁剪框居中 */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Example: a 1000×1000 bitmap gives frameW = min(1000, 1777) = 1000 and frameH = min(1000,
        // 562) = 562, so the frame is (0, 219, 1000, 781). Integer division can make the ratio
        // slightly off 16:9.
        int frameW = Math.min(w, h * 16 / 9), frameH = Math.min(h, w * 9 / 16);
        frame.set((w - frameW) / 2, (h - frameH) / 2, (w - frameW) / 2 + frameW, (h - frameH) / 2 + frameH);
        invalidate();
    }

    public Point getPoint() {
        return new Point(frame.left, frame.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Fit scale: for a 1000×1000 bitmap in a 500×800 view, scale is min(0.5, 0.8) = 0.5.
        scale = Math.min(getWidth() / (float) w, getHeight() / (float) h);
        canvas.save();
        canvas.translate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Draws four mask strips (above, below, left and right of the frame) in bitmap
        // coordinates, because the canvas is already translated and scaled.
        canvas.drawRect(0, 0, w, frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, w, h, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Converts finger movement into whole bitmap pixels and advances lastX/lastY only by
            // the part that was used, so fractions carry over. For example, at scale 2 a 3-pixel
            // move gives dx 1 and leaves 1 screen pixel for the next event.
            int dx = (int) ((event.getX() - lastX) / scale), dy = (int) ((event.getY() - lastY) / scale);
            lastX += dx * scale;
            lastY += dy * scale;
            // Clamps the move so that left stays at 0 or more and right stays at the bitmap width
            // or less; the same holds vertically.
            dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
            frame.offset(dx, dy);
            invalidate();
        }
        // Returning true for every event keeps the MOVE events of a drag coming to this view.
        return true;
    }
}
