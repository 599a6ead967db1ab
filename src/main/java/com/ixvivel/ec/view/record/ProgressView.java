/*
 * Draws a horizontal recording progress bar from the parts of a MediaObject, scaled against a
 * maximum duration. Each part becomes a block whose width is its share of the time scale, with a
 * thin divider between parts. Removed parts and time past the maximum get their own paints, and a
 * marker shows the 7000 ms minimum until that much is recorded. Parts are read again on each draw.
 * A Handler loop runs from attach to detach and invalidates the view every 300 ms, so changes to
 * the data show up without explicit calls.
 */
package com.ixvivel.ec.view.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ixvivel.ec.R;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;

import java.util.Iterator;

public class ProgressView extends View {
    private Paint progressPaint, secondaryPaint, dividerPaint, deletedPaint, minTimePaint, currentPaint;
    private MediaObject mediaData;
    private int maxDuration;
    private int dividerWidth;

    public ProgressView(Context context) {
        super(context);

        initPaints();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * All paints are fills, and every one except minTimePaint takes color_record_progress, so
     * deleted, overflow and divider areas look the same as progress unless they are given other
     * colors here.
     */
    private void initPaints() {
        progressPaint = new Paint();
        secondaryPaint = new Paint();
        dividerPaint = new Paint();
        deletedPaint = new Paint();
        minTimePaint = new Paint();
        currentPaint = new Paint();
        // The divider is 1 dp wide in pixels, and the minimum-time marker is drawn four times that
        // width.
        dividerWidth = DeviceUtils.dipToPX(getContext(), 1.0F);
        setBackgroundColor(getResources().getColor(R.color.camera_bg));
        progressPaint.setColor(getResources().getColor(R.color.color_record_progress));
        progressPaint.setStyle(Paint.Style.FILL);

        secondaryPaint.setColor(getResources().getColor(R.color.color_record_progress));
        secondaryPaint.setStyle(Paint.Style.FILL);

        dividerPaint.setColor(getResources().getColor(R.color.color_record_progress));
        dividerPaint.setStyle(Paint.Style.FILL);

        deletedPaint.setColor(getResources().getColor(R.color.color_record_progress));
        deletedPaint.setStyle(Paint.Style.FILL);

        minTimePaint.setColor(getResources().getColor(R.color.color_record_min_time));
        minTimePaint.setStyle(Paint.Style.FILL);

        currentPaint.setColor(getResources().getColor(R.color.color_record_progress));
        currentPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isDetached = false;
        // isDetached is cleared before the first message is sent, so the handler keeps
        // rescheduling itself.
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetached = true;
        // Setting isDetached stops case 0 from rescheduling, and removing the pending message ends
        // the loop without one more invalidate.
        refreshHandler.removeMessages(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        int x = 0, p = 0;
        if (mediaData != null && mediaData.getMedaParts() != null) {
            Iterator<MediaObject.MediaPart> iterator = mediaData.getMedaParts().iterator();
            boolean hasNext = iterator.hasNext();
            // t is the time scale: maxDuration, or the total duration once the recording runs past
            // it, so all parts still fit in w. With maxDuration 10000, w 1200 and a 2500 ms part,
            // that part is 300 px wide.
            int t = maxDuration, duration = mediaData.getDuration();
            boolean large = duration > maxDuration;
            if (large) {
                t = duration;
            }

            while (hasNext) {
                MediaObject.MediaPart part = iterator.next();
                int time = part.getDuration();
                // a is the part's right edge, counted from x; the int cast truncates each part
                // separately, so rounding losses add up across parts.
                int a = (int) ((1.0f * time / t) * w) + x;
                if (part.remove) { // Deleted
                    canvas.drawRect(x, 0, a, h, deletedPaint);
                } else {
                    // Over the limit, a part is split at the max duration point. With max 10000, p
                    // 8000, a 4000 ms part, t 12000 and w 1200, progress runs to x+200 and the
                    // overflow adds another 200 px in currentPaint. A part that ends before the max
                    // point is all progress, one that starts after it all overflow.
                    if (large) {
                        // part up to the max duration, then the overflow in a separate paint
                        int before = Math.max(0, Math.min(time, maxDuration - p));
                        int b = (int) ((before * 1.0f / t) * w) + x;
                        canvas.drawRect(x, 0, b, h, progressPaint);
                        a = b + (int) ((time - before) * 1.0f / t * w);
                        canvas.drawRect(b, 0, a, h, currentPaint);
                    } else {
                        canvas.drawRect(x, 0, a, h, progressPaint);
                    }
                }

                hasNext = iterator.hasNext();
                if (hasNext) {
                    // The divider overwrites the last dividerWidth pixels of this part and is
                    // drawn only when another part follows, never after the last.
                    canvas.drawRect(a - dividerWidth, 0, a, h, dividerPaint);
                }

                x = a;
                // p totals the milliseconds of every part drawn so far, removed ones included, and
                // feeds both the overflow split and the minimum-time check.
                p += time;
            }
        }

        // The marker is placed on the maxDuration scale, not on t, and disappears once the parts
        // add up to 7000 ms. With maxDuration 10000 and w 1200 it starts at 840 px.
        if (p < 7 * 1000) {
            int a = (int) (7 * 1000f / maxDuration * w);
            canvas.drawRect(a, 0, a + dividerWidth * 4, h, minTimePaint);
        }
    }

    public void setData(MediaObject data) {
        // Only the reference is kept; its parts are read on every draw, so changes appear by the
        // next refresh tick.
        this.mediaData = data;
    }

    public void setMaxDuration(int duration) {
        maxDuration = duration;
    }

    private boolean isRecording;

    public void start() {
        isRecording = true;
    }

    public void stop() {
        isRecording = false;
    }

    private boolean blinkOn;
    private boolean isDetached;

    /**
     * The handler is created without a Looper, so it runs on the looper of the thread that builds
     * the view. Message 0 redraws, toggles blinkOn and repeats every 300 ms while attached.
     * Message 1 redraws once and, while start has set isRecording, starts the message 0 loop after
     * 50 ms.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    invalidate();
                    blinkOn = !blinkOn;
                    if (!isDetached) {
                        sendEmptyMessageDelayed(0, 300); // 300ms刷新一次
                    }
                    break;
                case 1:
                    invalidate();
                    if (isRecording) {
                        sendEmptyMessageDelayed(0, 50);
                    }
                    break;

            }

			super.dispatchMessage(msg);
		}
	};
}
