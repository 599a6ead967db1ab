/*
 * A pull-to-refresh header whose visible height is the layout height of an inflated container that
 * starts at 0. Its refresh height is the height of the content view, measured once at the first
 * global layout. onStateChange swaps the hint text, and it starts or stops a repeating flip of the
 * icon for refreshing and complete.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.R;

@SuppressLint("NewApi")
public class MLXCRefreshHeader extends LinearLayout implements PullListHeader {

	private static final int ROTATE_ANIM_DURATION = 180;

	private View containerView;
	/**
	 * 0 until the first layout pass, so getRefreshHeight returns 0 before then.
	 */
	private int contentViewHeight;
	private View contentView;

	private ImageView mCircleProgress;
	private TextView refreshIndicatorView;
	private State mState = State.STATE_NORMAL;

	private String pushRefresh = "下拉刷新";
	private String readyRefresh = "松开刷新";
	private String refreshing = "正在刷新";
	private String refreshComplete = "刷新完成";
	private Animation flipAnim;

	public MLXCRefreshHeader(Context context) {
		super(context);
		initView(context);
	}

	public MLXCRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView( context);
	}

	private void initView( Context context) {
		// Inflated with no parent; addView below supplies the layout params, with height 0.
		containerView = LayoutInflater.from(context).inflate(R.layout.view_mlxc_refreshing_header, null);
		contentView = containerView.findViewById(R.id.rl_header_content);

		mCircleProgress = (ImageView) containerView.findViewById(R.id.circle_progress);
		refreshIndicatorView = (TextView) containerView.findViewById(R.id.tv_header_hint);
		// header starts collapsed (height 0)
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		addView(containerView, lp);
		// Aligns the container to the bottom of this layout.
		setGravity(Gravity.BOTTOM);

		// horizontal flip back and forth around the bottom center
		flipAnim = new ScaleAnimation(1, -1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		
		// Scales x from 1 to -1 about the horizontal center and bottom edge. Reverse mode with
		// infinite repeat flips the icon back and forth every 800ms until clearAnimation.
		flipAnim.setDuration(800);
		flipAnim.setRepeatMode(Animation.REVERSE);
		flipAnim.setFillAfter(false);
		flipAnim.setRepeatCount(Animation.INFINITE);

		ViewTreeObserver vto = getViewTreeObserver();
		// Removes itself after the first layout, so the height is measured once. The removal call
		// differs before and after Jelly Bean.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				contentViewHeight = contentView.getHeight();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

			}
		});
	}

	@Override
	public void enableRefresh(boolean enable) {
		// GONE removes the container from layout, so getVisibleHeight reads 0 while refresh is
		// disabled.
		containerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getRefreshHeight() {
		return contentViewHeight;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public int getVisibleHeight() {
		// Reads the laid-out height, so a new value from setVisibleHeight is seen only after the
		// next layout pass.
		return containerView.getHeight();
	}

	@Override
	public void onHeaderHeightChange(int height) {
	}

	@Override
	public void onStateChange(State state) {
		// Ignoring a repeated state keeps the flip animation from restarting on every drag event.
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
		case STATE_REFRESH_ING:
			mCircleProgress.startAnimation(flipAnim);
			refreshIndicatorView.setText(refreshing);
			break;
		case STATE_REFRESH_COMPLETE:
			mCircleProgress.clearAnimation();
			refreshIndicatorView.setText(refreshComplete);
			break;
		default:
		}
		mState = state;
	}

	@Override
	public void setHideRefreshText(boolean hide) {
		
	}

	/**
	 * 设置刷新动画文案 只适用于自带动画刷新头
	 * 
	 * @param pushRefresh
	 *            下拉刷新
	 * 
	 * @param readyRefresh
	 *            已经准备好刷新
	 * 
	 * @param refreshing
	 *            开始刷新
	 * 
	 * @param refreshComplete
	 *            刷新完成
	 * 
	 */
	public void setRefreshTipsText(String pushRefresh, String readyRefresh, String refreshing, String refreshComplete) {
		this.pushRefresh = pushRefresh;
		this.readyRefresh = readyRefresh;
		this.refreshing = refreshing;
		this.refreshComplete = refreshComplete;
	}

	@Override
	public void setVisibleHeight(int height) {
		// Negative heights are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) containerView.getLayoutParams();
		lp.height = height;
		containerView.setLayoutParams(lp);
	}

}
