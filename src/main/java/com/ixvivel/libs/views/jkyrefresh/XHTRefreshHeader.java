/*
 * Pull-to-refresh header with a hint text and a flipping image, revealed by growing an inflated
 * container whose height starts at zero. The caller drives it: setVisibleHeight follows the drag,
 * getRefreshHeight supplies the threshold, and onStateChange swaps the hint and starts or stops
 * the flip. The threshold is the content view's height, captured once by a self-removing layout
 * listener, so it reads 0 until the first layout pass.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.R;

/**
 * 自定义刷新头部view
 * <p>
 * <p>
 * 当布局初始化完成之后contentViewHeight的值就不会改变了
 */
@SuppressLint("NewApi")
public class XHTRefreshHeader extends LinearLayout implements PullListHeader {
    private static final int ROTATE_ANIM_DURATION = 180;
    private View containerView;
    /**
     * Its measured height, read once after the first layout, becomes the refresh threshold.
     */
    private View contentView;
    /**
     * Mirrors the image about its centre, x scale 1 to -1 over 500 ms, restarting until cleared.
     */
    private Animation flipAnim;
    private TextView refreshIndicatorView;
    private ImageView mCircleProgress;
    private State mState = State.STATE_NORMAL;
    private String pushRefresh = "下拉刷新";
    private String readyRefresh = "松开刷新";
    private String refreshing = "正在刷新";
    private String refreshComplete = "刷新完成";
    private int contentViewHeight;

    public XHTRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public XHTRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    private void initView(Context context) {
// 初始情况，设置下拉刷新view高度为0
        containerView = LayoutInflater.from(context).inflate(R.layout.view_xht_refreshing_header, null);
        contentView = containerView.findViewById(R.id.rl_header_content);
        mCircleProgress = (ImageView) containerView.findViewById(R.id.circle_progress);
        refreshIndicatorView = (TextView) containerView.findViewById(R.id.tv_header_hint);
        // Height 0 hides the header until setVisibleHeight grows it; bottom gravity keeps the
        // container at the bottom edge of this layout.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        addView(containerView, params);
        setGravity(Gravity.BOTTOM);
        flipAnim = new ScaleAnimation(1.0f, -1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipAnim.setDuration(500);
        flipAnim.setRepeatMode(Animation.RESTART);
        flipAnim.setRepeatCount(Animation.INFINITE);
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVisibleHeight(int height) {
        // Clamping matters because -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants; a
        // drag of -1 would otherwise fill the parent.
        if (height < 0)
            height = 0;
        LayoutParams layoutParams = (LayoutParams) containerView.getLayoutParams();
        layoutParams.height = height;
        containerView.setLayoutParams(layoutParams);
    }

    @Override
    public int getVisibleHeight() {
        // Laid-out height, which lags setVisibleHeight until the requested layout pass runs.
        return containerView.getHeight();
    }

    @Override
    public void onHeaderHeightChange(int mScrollY) {

    }

    @Override
    public int getRefreshHeight() {
        return contentViewHeight;
    }

    @Override
    public void onStateChange(State state) {
        // Repeated states return early, so the flip is not restarted while refreshing.
        if (mState == state) {
            return;
        }
        switch (state) {
            case STATE_NORMAL:
                if (mState == State.STATE_READY_TO_REFRESH || mState == State.STATE_REFRESH_ING) {

                }
                refreshIndicatorView.setText(pushRefresh);
                break;
            case STATE_READY_TO_REFRESH:
                if (mState != State.STATE_READY_TO_REFRESH) {
                    refreshIndicatorView.setText(readyRefresh);
                }
                break;
            case STATE_REFRESH_ING://刷新中
                mCircleProgress.startAnimation(flipAnim);
                refreshIndicatorView.setText(refreshing);
                break;
            case STATE_REFRESH_COMPLETE://刷新完成
                // Stops the flip; the hint text is left unchanged.
                mCircleProgress.clearAnimation();
                break;
        }
        // Stored after the switch so each case still sees the previous state.
        mState = state;
    }

    @Override
    public void enableRefresh(boolean enable) {
        // GONE rather than INVISIBLE, so the hidden container takes no layout space.
        if (enable) {
            containerView.setVisibility(VISIBLE);
        } else {
            containerView.setVisibility(GONE);
        }
    }

    /**
     * No effect here; texts change only through setRefreshTipsText.
     */
    @Override
    public void setHideRefreshText(boolean hideRefreshText) {
    }

    /**
     * New texts show from the next state change; the current hint is not rewritten.
     */
    public void setRefreshTipsText(String pushRefresh, String readyRefresh, String refreshing, String refreshComplete) {
        this.pushRefresh = pushRefresh;
        this.readyRefresh = readyRefresh;
        this.refreshing = refreshing;
        this.refreshComplete = refreshComplete;
    }

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Captured once; the listener then unregisters so later layouts keep this threshold.
            contentViewHeight = contentView.getHeight();
            // Before API 16 only the older, differently named removal method exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            }
        }
    };
}
