/*
 * Pull-to-refresh header with a hint text and a CircleProgress view, revealed by growing an
 * inflated container whose height starts at zero. setVisibleHeight follows the drag,
 * onHeaderHeightChange turns the drag height into a capped percentage of the threshold for the
 * CircleProgress, and onStateChange swaps the hint and starts or clears that view's animation. The
 * threshold is the content view's height, captured by a one-shot layout listener, so both it and
 * the progress stay 0 until the first layout pass.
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
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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
public class ZLZSRefreshHeader extends LinearLayout implements PullListHeader {
    private static final int ROTATE_ANIM_DURATION = 180;
    private View containerView;
    /**
     * Its measured height, read once after the first layout, is both the refresh threshold and the
     * 100% mark for progress.
     */
    private View contentView;
    private Animation upAnim;
    private Animation downAnim;
    private Animation circleAnim;
    private TextView refreshIndicatorView;
    private State mState = State.STATE_NORMAL;
    private String pushRefresh = "下拉刷新";
    private String readyRefresh = "松开刷新";
    private String refreshing = "正在刷新";
    private String refreshComplete = "刷新成功";
    private CircleProgress mCircleProgress;
    private int contentViewHeight;

    public ZLZSRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public ZLZSRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    private void initView(Context context) {
// 初始情况，设置下拉刷新view高度为0
        containerView = LayoutInflater.from(context).inflate(R.layout.common_view_circle_refreshing_header, null);
        contentView = containerView.findViewById(R.id.rl_header_content);
        mCircleProgress = (CircleProgress) containerView.findViewById(R.id.circle_progress);
        refreshIndicatorView = (TextView) containerView.findViewById(R.id.tv_header_hint);
        containerView.setOnTouchListener(null);
        // Height 0 hides the header until setVisibleHeight grows it; bottom gravity pins the
        // container to this layout's bottom edge.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        addView(containerView, params);
        setGravity(Gravity.BOTTOM);
        // Half-turn rotations about the centre in opposite directions, 180 ms each; fill-after
        // holds the final angle.
        upAnim = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        upAnim.setDuration(ROTATE_ANIM_DURATION);
        upAnim.setFillAfter(true);
        downAnim = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        downAnim.setDuration(ROTATE_ANIM_DURATION);
        downAnim.setFillAfter(true);
        circleAnim = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
        // The linear interpolator keeps the loaded animation's rate even across each cycle.
        circleAnim.setInterpolator(new LinearInterpolator());
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVisibleHeight(int height) {
        // Negative heights are clamped because -1 and -2 are the MATCH_PARENT and WRAP_CONTENT
        // constants.
        if (height < 0)
            height = 0;
        LayoutParams layoutParams = (LayoutParams) containerView.getLayoutParams();
        layoutParams.height = height;
        containerView.setLayoutParams(layoutParams);
    }

    @Override
    public int getVisibleHeight() {
        return containerView.getHeight();
    }

    @Override
    public void onHeaderHeightChange(int visibleHeight) {

        //计算动画执行的进度，放到安全区间
        int progress = 0;
        // Guards the division: before the first layout the threshold is 0 and progress stays 0.
        // Otherwise an integer percentage, truncated: 150 of a 200 threshold gives 75, 33 of 200
        // gives 16.
        if (this.getRefreshHeight() > 0)
            progress = visibleHeight * 100 / this.getRefreshHeight();

        // Over-pull is capped: 300 of 200 gives 150, sent as 94.
        if (progress > 94) {
            progress = 94;
        }
        //图片动画进度
        mCircleProgress.setMainProgress(progress);
    }

    @Override
    public int getRefreshHeight() {
        return contentViewHeight;
    }

    @Override
    public void onStateChange(State state) {
        // Repeated states return early, so the animation is not restarted while refreshing.
        if (mState == state) {
            return;
        }
        switch (state) {
            case STATE_NORMAL:
                refreshIndicatorView.setText(pushRefresh);
                break;
            case STATE_READY_TO_REFRESH:
                if (mState != State.STATE_READY_TO_REFRESH) {
                    refreshIndicatorView.setText(readyRefresh);
                }
                break;
            case STATE_REFRESH_ING://刷新中
                mCircleProgress.startAnimation(circleAnim);
                refreshIndicatorView.setText(refreshing);
                break;
            case STATE_REFRESH_COMPLETE://刷新完成
                mCircleProgress.clearAnimation();
                refreshIndicatorView.setText(refreshComplete);
                break;
        }
        // Stored after the switch so cases can compare against the previous state.
        mState = state;
    }


    @Override
    public void enableRefresh(boolean enable) {
        // GONE, not INVISIBLE, so the hidden container takes no layout space.
        if (enable) {
            containerView.setVisibility(VISIBLE);
        } else {
            containerView.setVisibility(GONE);
        }
    }

    @Override
    public void setHideRefreshText(boolean hideRefreshText) {
        // Only true acts, blanking all four texts; false does not restore them, though
        // setRefreshTipsText can. The shown hint changes at the next state change.
        if (hideRefreshText) {
            pushRefresh = "";
            readyRefresh = "";
            refreshing = "";
            refreshComplete = "";
        }
    }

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
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            }
        }
    };
}
