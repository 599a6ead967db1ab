/*
 * Demo screen for load progress. The first button passes displayWithProgress a custom Drawable
 * that draws a progress overlay from its level (0 to 10000) and shows that level on the button.
 * The second button uses the loader's built-in progress display. Both buttons go through the
 * inherited onClick, and the drawable reads the view's size each time, so it fits its view.
 */
package com.ts.frescouse;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.frescouse.sample.R;

/**
 * Get image loading progress
 */
public class LoadListenerActivity extends BaseActivity{
    SimpleDraweeView customProgressView;
    SimpleDraweeView progressBarView;
    Button loadButton;
    @Override
    public void initView() {
        customProgressView = (SimpleDraweeView) findView(R.id.my_image_view);
        progressBarView = (SimpleDraweeView) findView(R.id.my_image_view2);
        loadButton = (Button) findView(R.id.btn_load);
        setClickListener(loadButton);
        setClickListenerById(R.id.btn_load2);
    }

    @Override
    public int layout() {
        return R.layout.act_load_listener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_load){
            frescoLoader.displayWithProgress(customProgressView, "http://images.example/p/progjpeg/jpegload.cgi?o=3", new Drawable() {
                @Override
                public int getIntrinsicWidth() {
                    // Sizing the drawable from the view makes it cover the whole image area.
                    return customProgressView.getWidth();
                }

                @Override
                public int getIntrinsicHeight() {
                    return customProgressView.getHeight();
                }

                private Paint backgroundPaint;
                private Paint textPaint;
                private Rect fillRect;
                private Rect textBounds;
                @Override
                public void draw(Canvas canvas) {
                    // The paints and rectangles are made on the first draw only; fillRect's right
                    // and bottom keep the size the view had at that moment.
                    if (backgroundPaint == null){
                        backgroundPaint = new Paint();
                        backgroundPaint.setColor(0x77000000);
                        textPaint = new Paint();
                        textPaint.setAntiAlias(true);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(40);
                        fillRect = new Rect();
                        fillRect.left = 0;
                        fillRect.right = getIntrinsicWidth();
                        fillRect.bottom = getIntrinsicHeight();
                        textBounds = new Rect();
                    }
                    // The shaded area shrinks from the top as loading goes on: with height 600 and
                    // level 2500, top = 600 * 2500 / 10000 = 150, so rows 150 to 600 stay shaded.
                    fillRect.top = getIntrinsicHeight()*getLevel()/10000;
                    canvas.drawRect(fillRect, backgroundPaint);
                    // Integer division turns level 2500 into "25%" and 9999 into "99%"; "100%"
                    // shows only at 10000.
                    String levelStr = String.format("%d%%", getLevel()/100);
                    textPaint.getTextBounds(levelStr,0,levelStr.length(),textBounds);
                    Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
                    // Puts the vertical middle of the font's top-to-bottom box at the middle of
                    // the view; the x on the next line centers the text using its measured bounds.
                    int baseline = (getIntrinsicHeight() - fm.bottom + fm.top)/2 - fm.top;
                    canvas.drawText(levelStr, getIntrinsicWidth()/2 - textBounds.width()/2, baseline, textPaint);
                }

                @Override
                public void setAlpha(int alpha) {
                }

                @Override
                public void setColorFilter(ColorFilter cf) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }

                @Override
                protected boolean onLevelChange(int level) {
                    // Each level change shows the raw level out of 10000 on the button; at exactly
                    // 10000 that is replaced by a completion label.
                    loadButton.setText(String.format("%d/10000",level));
                    if (level == 10000){
                        loadButton.setText("加载完毕");
                    }
                    return super.onLevelChange(level);
                }
            });
        }else if (v.getId() == R.id.btn_load2){
            // Without a drawable argument, the loader's own progress display is used.
            frescoLoader.displayWithProgress(progressBarView, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
        }
    }
}
