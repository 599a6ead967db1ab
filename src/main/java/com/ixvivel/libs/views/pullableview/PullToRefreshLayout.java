/*
 * Turns vertical drags on its content into pull-to-refresh and pull-up-to-load gestures. The
 * constructor inserts a zero-height TextView header at index 0, so the content is the second child
 * and must implement Pullable. dispatchTouchEvent tracks the drag, resizes the header, and on
 * release calls either autoRefresh or onLoadMore. The caller must end each refresh with
 * refreshFinish, which shows the result and collapses the header after a delay.
 */
package com.ixvivel.libs.views.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新布局：第一个子视图（实现 Pullable）在顶部时下拉，松开超过刷新距离即刷新，
 * 在底部时上拉超过同样距离即加载更多。autoRefresh() 直接进入刷新，refreshFinish() 结束刷新。
 */
public class PullToRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /** refreshFinish 的结果 */
    public static final int SUCCEED = 0, FAIL = 1;

    private final TextView header;
    private final int refreshDist;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private int pulled;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The refresh threshold is 60 dp, which is 120 pixels at density 2.
        refreshDist = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** 显示刷新头并回调 onRefresh */
    public void autoRefresh() {
        refreshing = true;
        // While refreshing, the header opens to exactly the threshold height.
        setHeader(refreshDist, "正在刷新...");
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** 结束刷新，result 为 SUCCEED 或 FAIL */
    public void refreshFinish(int result) {
        // Calls made when no refresh is running are ignored, so a second finish does not redraw
        // the header.
        if (!refreshing) {
            return;
        }
        refreshing = false;
        // Keeps the current header height so the result text appears where the refreshing text
        // was.
        setHeader(header.getLayoutParams().height, result == SUCCEED ? "刷新成功" : "刷新失败");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh that starts during the 500 ms delay keeps its header open.
                if (!refreshing) {
                    setHeader(0, "");
                }
            }
        }, 500);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        // While refreshing, touches pass straight through, so no new pull can start until
        // refreshFinish.
        if (refreshing || !(content instanceof Pullable)) {
            return super.dispatchTouchEvent(ev);
        }
        Pullable pullable = (Pullable) content;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the finger travel makes the drag feel resistant: a 300-pixel drag gives
                // a pull of 150.
                int dy = (int) ((ev.getY() - downY) / 2);
                // Once a pull has started in one direction it continues even if canPullDown or
                // canPullUp turns false mid-drag.
                if ((dy > 0 && (pulled > 0 || pullable.canPullDown())) || (dy < 0 && (pulled < 0 || pullable.canPullUp()))) {
                    if (pulled == 0) {
                        // 开始拉动：内容视图不再收到这次触摸
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // The content receives a cancel so it drops its own press or scroll state
                        // before the layout takes over the gesture.
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    pulled = dy;
                    if (dy > 0) {
                        // Only downward pulls resize the header; upward pulls are tracked in
                        // pulled, but nothing moves on screen.
                        setHeader(dy, dy >= refreshDist ? "释放立即刷新" : "下拉刷新");
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int distance = pulled;
                pulled = 0;
                // With a 120-pixel threshold, a 300-pixel drag (pull 150) starts a refresh, while
                // a 200-pixel drag (pull 100) only collapses the header.
                if (distance >= refreshDist) {
                    autoRefresh();
                    return true;
                }
                setHeader(0, "");
                // Load-more uses the same threshold upward, so a pull of -120 or less fires it.
                if (distance <= -refreshDist && listener != null) {
                    listener.onLoadMore(this);
                }
                // The content already received a cancel, so the release after any pull is consumed
                // here and never reaches it as a tap.
                if (distance != 0) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setHeader(int height, String text) {
        header.setText(text);
        header.getLayoutParams().height = height;
        header.requestLayout();
    }
}
