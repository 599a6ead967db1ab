/*
 * Shows a message view by adding it directly to the WindowManager, then removes it after duration
 * milliseconds through a main-looper Handler. A static list tracks every toast on screen so
 * cancelAllSuperToasts can dismiss them all. Setters that change the layout params take effect
 * when the view is next added; text, size, icon and background changes apply to the view at once.
 */
package com.ixvivel.libs.views.supertoast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.libs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义 Toast：一个加到 WindowManager 的提示 View，显示 duration 毫秒后移除。
 * 不依赖系统 Toast，通知被关闭时也能显示。
 */
public class SuperToast {

    public enum Animations {
        SCALE(android.R.style.Animation_Dialog), POPUP(android.R.style.Animation_Toast);

        final int style;

        Animations(int style) {
            this.style = style;
        }
    }

    public enum IconPosition {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public static class Background {
        public static final int BLACK = R.drawable.toast_bg_black;
    }

    /** 正在显示的 SuperToast */
    private static final List<SuperToast> showing = new ArrayList<SuperToast>();
    /**
     * Bound to the main looper, so the hide runnable always runs on the UI thread, whichever
     * thread called show.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final WindowManager windowManager;
    private final View view;
    private final TextView textView;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private int duration = 2000;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SuperToast(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.supertoast, null);
        textView = (TextView) view.findViewById(R.id.supertoast_tv_message);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        // The window takes neither focus nor touches, so input keeps going to the app underneath;
        // the screen stays on while the toast shows.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Sits 160 pixels up from the bottom edge, given the bottom gravity.
        params.y = 160;
    }

    public void setAnimations(Animations animations) {
        params.windowAnimations = animations.style;
    }

    public void setBackground(int drawableRes) {
        view.setBackgroundResource(drawableRes);
    }

    public void setTextSize(int sp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        params.gravity = gravity;
        params.x = xOffset;
        params.y = yOffset;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setIcon(int iconRes, IconPosition position) {
        int i = position.ordinal();
        // Ordinals map to the compound drawable slots in the order left, top, right, bottom, so
        // the enum order must stay LEFT, TOP, RIGHT, BOTTOM; a 0 clears a slot.
        textView.setCompoundDrawablesWithIntrinsicBounds(i == 0 ? iconRes : 0, i == 1 ? iconRes : 0, i == 2 ? iconRes : 0, i == 3 ? iconRes : 0);
    }

    public boolean isShowing() {
        // Having a parent is the showing test, because the view only gains a parent while it is
        // added to the window manager.
        return view.getParent() != null;
    }

    public void show() {
        // Calling show on a toast that is already visible does not add it again; it only restarts
        // the countdown, extending the display by a full duration.
        if (!isShowing()) {
            windowManager.addView(view, params);
            showing.add(this);
        }
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, duration);
    }

    private void dismiss() {
        // The pending timer is cancelled so that an early dismiss from cancelAllSuperToasts does
        // not run again later.
        handler.removeCallbacks(hideRunnable);
        if (isShowing()) {
            windowManager.removeView(view);
        }
        showing.remove(this);
    }

    public static void cancelAllSuperToasts() {
        // Iterates over a copy because dismiss removes each toast from showing, which would break
        // iteration over the live list.
        for (SuperToast toast : new ArrayList<SuperToast>(showing)) {
            toast.dismiss();
        }
    }
}
