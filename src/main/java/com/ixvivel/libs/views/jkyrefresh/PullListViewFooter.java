/*
 * A load-more footer in which the bottom margin of its content view is the pull distance the list
 * grows and animates. setState shows the hint text for normal, ready and loading, and the loading
 * state also spins a progress image.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.R;

/**
 * 下拉刷新的底部View
 * 
 * 
 */
public class PullListViewFooter extends LinearLayout {

	/**
	 * The three values setState understands.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View contentView;
	private View progressCircleView;
	private Animation circleAnimation;
	private TextView hintView;

	// 加载更多
	private String pushLoadMore = "加载更多";
	private String readyLoadMore = "松开加载更多";
	private String loadMoreing = "正在加载";

	public PullListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public PullListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 底部的view
		View containerView =  LayoutInflater.from(context).inflate(R.layout.common_view_pull_footer, null);
		addView(containerView);

		containerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentView = containerView.findViewById(R.id.rl_footer_content);
		progressCircleView = containerView.findViewById(R.id.iv_footer_progress);

		hintView = (TextView) containerView.findViewById(R.id.tv_footer_hint);
		circleAnimation = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
		circleAnimation.setInterpolator(new LinearInterpolator());
	}

	public int getBottomMargin() {
		return ((LinearLayout.LayoutParams)contentView.getLayoutParams()).bottomMargin;
	}

	public ImageView getProgressCircleView() {
		return (ImageView) progressCircleView;
	}

	/**
	 * 隐藏footer
	 */
	public void hide() {
		// Hides only the content, so the footer row stays in the list but takes no visible space
		// for its content.
		contentView.setVisibility(View.GONE);
	}

	/**
	 * 设置footerView的底部margin
	 * 
	 * @param height
	 */
	public void setBottomMargin(int height) {
		// Negative values are ignored and the previous margin stays.
		if (height < 0)
			return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 设置加载更多的文案
	 * 
	 * @param pushLoadMore
	 *            加载更多
	 * 
	 * @param readyLoadMore
	 *            松开加载更多
	 * 
	 * @param loadMoreing
	 *            正在加载
	 * 
	 */
	public void setLoadMoreTipsText(String pushLoadMore, String readyLoadMore, String loadMoreing) {
		this.pushLoadMore = pushLoadMore;
		this.readyLoadMore = readyLoadMore;
		this.loadMoreing = loadMoreing;
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Resets the hint and progress first, so each state starts hidden and not animating.
		hintView.setVisibility(View.INVISIBLE);
		progressCircleView.setVisibility(View.INVISIBLE);
		progressCircleView.clearAnimation();
		if (state == STATE_READY) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(readyLoadMore);
		} else if (state == STATE_LOADING) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(loadMoreing);
			progressCircleView.setVisibility(View.VISIBLE);
			progressCircleView.startAnimation(circleAnimation);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(pushLoadMore);
		}
	}

	/**
	 * 显示footer
	 */
	public void show() {
		contentView.setVisibility(View.VISIBLE);
	}
}
