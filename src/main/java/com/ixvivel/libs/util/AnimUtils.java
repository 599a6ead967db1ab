/*
 * Static helpers for window transitions between activities and for view animations. The transition
 * helpers only set animation resources on the given Activity. The builders return Animation
 * objects that the caller must start with view.startAnimation. Some of them change the view's
 * visibility when they end, so the caller need not.
 */
package com.ixvivel.libs.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.ixvivel.R;

/**
 * Holds no state; each builder returns a new Animation on every call.
 */
public class AnimUtils {
	/** activity之间切换动画 */
	
	/**
	 * 渐入渐出
	 * @param activity
	 */
	public static void alphaInAndOut(Activity activity) {
		// overridePendingTransition only takes effect when called right after startActivity or
		// finish. This applies to all three helpers.
		activity.overridePendingTransition(R.anim.alpha0_1, R.anim.alpha1_0);
	}

	/**
	 * 向右侧滑动进入，退出向左侧滑出
	 * @param activity
	 */
	public static void pushLeftInAndOut(Activity activity) {
		activity.overridePendingTransition(R.anim.left_slip_in,R.anim.left_slip_out);
	}

	/**
	 * 向左侧滑动进入，退出向右侧滑出
	 * @param activity
	 */
	public static void pushRightInAndOut(Activity activity) {
		activity.overridePendingTransition(R.anim.right_slip_in,R.anim.right_slip_out);
	}

	/** 控件显示和隐藏动画 */

	public static Animation getInAnim(int startY, int endY, final View view) {
		// Moves only along Y, from startY to endY in pixels, over 600 ms. The view is set VISIBLE
		// only when the run ends, so it keeps its earlier visibility while moving.
		Animation animation = new TranslateAnimation(0, 0, startY, endY);
		// Without fillAfter, the view is drawn back at its layout position after the run, which
		// matches endY only when endY is 0. For example, startY 200 and endY 0 slide the view up
		// into place from 200 px below.
		animation.setDuration(600);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {

			}

			@Override
			public void onAnimationEnd(Animation anim) {
				view.setVisibility(view.VISIBLE);
			}
		});
		// Nothing runs until the caller passes this to startAnimation; the listener acts on the
		// view given here, so both should be the same view.
		return animation;
	}

	public static Animation getOutAnim(int startY, int endY, final View view) {
		// Same motion as getInAnim. The view is set GONE once the run ends.
		Animation animation = new TranslateAnimation(0, 0, startY, endY);
		animation.setDuration(600);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {

			}

			/**
			 * 当动画结束后，对当前View处理
			 */
			@Override
			public void onAnimationEnd(Animation anim) {
				// With fillAfter unset, the view would snap back to its start position when the
				// run ends; setting GONE hides it instead.
				view.setVisibility(view.GONE);// 设置控件隐藏
			}
		});
		return animation;
	}

	/**
	 * 纵向收起并在结束后隐藏控件
	 * @param view
	 */
	public static Animation getOutAnimTest(final View view) {
		// Scales Y from full height to zero around the default top-left pivot, so the view
		// collapses upward. fillAfter holds the collapsed frame until the listener sets GONE.
		ScaleAnimation localScaleAnimation = new ScaleAnimation(1.0F, 1.0F,
				1.0F, 0.0F);
		// Under the default accelerate-decelerate curve, a 200 px view is drawn 100 px tall at 150
		// ms.
		localScaleAnimation.setDuration(300L);
		localScaleAnimation.setFillAfter(true);
		localScaleAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {

			}

			/**
			 * 当动画结束后，对当前View处理
			 */
			@Override
			public void onAnimationEnd(Animation anim) {
				// GONE also frees the view's layout space, so the views below it move up.
				view.setVisibility(View.GONE);
			}
		});
		return localScaleAnimation;
	}

	/**
	 * 页面加载动画
	 */
	public static RotateAnimation getPageLoadingAnimation() {
		// 动画
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// The pivot is the view's centre. It makes one full turn every 2500 ms and repeats until
		// the caller cancels or clears it.
		rotateAnimation.setDuration(2500);// 时间
		rotateAnimation.setInterpolator(new LinearInterpolator());// 使用LinearInterpolator插入器，保证匀速旋转
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);// 应用的重复次数
		rotateAnimation.setRepeatMode(RotateAnimation.RESTART);// 设置重新开始是否应用此动画
		// The infinite repeat never ends on its own; call clearAnimation or cancel on the view to
		// stop it.
		return rotateAnimation;
	}

	/**
	 * 进入后显示提示信息 ,然后逐渐消失
	 */
	public static AlphaAnimation getTipsAnimation() {
		// Holds for 1300 ms, then fades from 0.9 to 0 over 700 ms, finishing 2000 ms after start.
		// fillAfter is not set, so the view is drawn at full opacity again afterwards unless the
		// caller hides it.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.9f, 0.0f);
		alphaAnimation.setDuration(700);
		alphaAnimation.setStartOffset(1300);// 设置动画多少毫秒后运行，1秒=1000豪秒
		// During the offset the first frame, alpha 0.9, is drawn, since fillBefore defaults to
		// true. At 1650 ms the alpha is 0.45 under the default accelerate-decelerate curve.
		return alphaAnimation;
	}

}
