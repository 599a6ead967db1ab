/*
 * Adds pull-down-to-refresh and pull-up-to-load-more to a ListView. onTouchEvent turns each
 * vertical finger move, divided by OFFSET_RADIO, into header visible height when the first row is
 * showing, or into footer bottom margin when the last row is showing. On release it decides
 * whether to start a refresh or a load, then animates the header or footer back through mScroller
 * and computeScroll, with scrollBack saying which one is moving. The PullableViewListener gets
 * onRefresh/onLoadMore, and the caller must answer with onFinishRefresh/onFinishLoadMore to clear
 * isRefreshing/isLoading. The header is added in init; the footer is added at the first
 * setAdapter.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

public class JKYRefreshListView extends ListView implements AbsListView.OnScrollListener {

	// config
	private static final int SCROLL_DURATION = 400; // scroll back duration
	/**
	 * Damps the finger movement, so a 90px drag changes the header height or footer margin by
	 * 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // support iOS like pull
													// feature.
	private static final int PULL_LOAD_MORE_DELTA = 50; // when pull up > 50px
														// at bottom, trigger
														// load more.

	protected static DefaultRefreshHeaderCreater sHeaderCreater = new DefaultRefreshHeaderCreater() {

		@Override
		public PullListHeader createRefreshHeader(Context context) {
			return new ZysRefreshHeader(context);
		}
	};

	/**
	 * 是否正在刷新，或者没有手指离开屏幕，
	 */
	private boolean enablePullRefresh = true;

	/**
	 * 是否正在上拉加载，或者没有手指离开屏幕，
	 */
	private boolean enablePullLoad = false;
	/**
	 * Set when a refresh or load starts and cleared by onFinishRefresh/onFinishLoadMore; while
	 * set, drags no longer change the header or footer state.
	 */
	private boolean isRefreshing, isLoading;

	private PullListViewFooter mFooterView;

	/**
	 * -1 means no gesture is being tracked; onTouchEvent seeds it from whatever event comes first,
	 * so a move with no preceding down yields no jump.
	 */
	private float mLastY = -1; // save event y
	private PullListHeader mHeadView;

	private PullableViewListener mListViewListener;

	// total list items, used to detect is at the bottom of listview.
	private int mTotalItemCount;

	private Scroller mScroller; // used for scroll back
	/**
	 * Holds the caller's listener, because the list registers itself as the real scroll listener
	 * in init and forwards to this one.
	 */
	private OnScrollListener mScrollerListener; // user's
												// scroll
												// listener

	// tells computeScroll() whether the header or the footer is scrolling back
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	/**
	 * Either SCROLL_BACK_HEADER or SCROLL_BACK_FOOTER, set just before each mScroller.startScroll.
	 */
	private int scrollBack;

	/**
	 * Guards setAdapter so the footer row is added only once.
	 */
	private boolean isFooterAdded;

	private Context context;

	/**
	 * When true, a released pull ends the refresh at once without calling onRefresh;
	 * loadMoreNoData does the same for load more.
	 */
	private boolean refreshNoData = false;
	private boolean loadMoreNoData = false;

	public JKYRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public JKYRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JKYRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void dismissNoDataIndicator() {
	}

	private void init(Context context) {
		this.context = context;
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Goes to super because the overridden setOnScrollListener only stores the listener and
		// would not register this view.
		super.setOnScrollListener(this);

		// init header view

		mHeadView = sHeaderCreater.createRefreshHeader(context);
		// Falls back to ZysRefreshHeader if the installed creator returns null.
		if (mHeadView == null) {
			mHeadView = new ZysRefreshHeader(context);
		}
		addHeaderView(mHeadView.getView());

		// init footer view
		mFooterView = new PullListViewFooter(context);


	}

	/**
	 * Only listeners that also implement PullableViewScrollListener are told about header and
	 * footer motion.
	 */
	private void invokeOnScrolling() {
		if (mScrollerListener instanceof PullableViewScrollListener) {
			PullableViewScrollListener l = (PullableViewScrollListener) mScrollerListener;
			l.onPullableViewScroll(this);
		}
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLL_BACK_FOOTER;
			// Animates the margin from its current value down to 0, e.g. from 80 by -80.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * If the refresh is still running and the header is no taller than its refresh height, it is
	 * left as is. Example: refreshing, visible 180 and refresh height 120 scrolls from 180 by -60
	 * to 120. When not refreshing, it always goes back to 0.
	 */
	private void resetHeaderHeight() {
		if (mHeadView == null)
			return;

		int height = mHeadView.getVisibleHeight();
		if (height == 0) // not visible.
			return;
		// refreshing and header isn't shown fully. do nothing.
		if (isRefreshing && height <= mHeadView.getRefreshHeight()) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		if (isRefreshing && height > mHeadView.getRefreshHeight()) {
			finalHeight = mHeadView.getRefreshHeight();
		}

		scrollBack = SCROLL_BACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		// trigger computeScroll
		invalidate();
	}

	public static void setDefaultRefreshHeaderCreater(
			DefaultRefreshHeaderCreater headerCreater) {
		sHeaderCreater = headerCreater;
	}

	/**
	 * Adds delta to the current margin. Example: margin 40 plus delta 15 gives 55, which is over
	 * 50, so the state becomes READY. The state only changes while loading is enabled and not
	 * already running.
	 */
	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (enablePullLoad && !isLoading) {
			if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke
													// load more.
				mFooterView.setState(PullListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(PullListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	/**
	 * Adds delta to the visible height. When refresh is allowed and not running, the state becomes
	 * READY_TO_REFRESH once the height is past the refresh height, and NORMAL otherwise.
	 */
	private void updateHeaderHeight(float delta) {
		if (mHeadView != null) {
			mHeadView.setVisibleHeight((int) delta
					+ mHeadView.getVisibleHeight());
			if (enablePullRefresh && !isRefreshing) { // 未处于刷新状态，更新箭头
				if (mHeadView.getVisibleHeight() > mHeadView.getRefreshHeight()) {
					mHeadView.onStateChange(PullListHeader.State.STATE_READY_TO_REFRESH);
				} else {
					mHeadView.onStateChange(PullListHeader.State.STATE_NORMAL);
				}
			}
		}
		// Keeps the list pinned to its first row while the header grows, so list scrolling doesn't
		// fight the pull.
		setSelection(0); // scroll to top each time
	}

	@Override
	public void computeScroll() {
		// Runs on each redraw while the scroller is active and copies its current Y into the
		// header height or footer margin.
		if (mScroller.computeScrollOffset()) {
			if (scrollBack == SCROLL_BACK_HEADER) {
				if (mHeadView != null) {
					mHeadView.setVisibleHeight(mScroller.getCurrY());
				}
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			// Requests another frame until computeScrollOffset returns false.
			postInvalidate();
			invokeOnScrolling();
		}
	}

	public PullListViewFooter getFooterView() {
		return mFooterView;
	}

	public PullListHeader getHeadView() {
		return mHeadView;
	}

	public void onFinishLoadMore() {
		if (isLoading) { // 上拉加载正在加载
			isLoading = false;
			mFooterView.setState(PullListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * Re-enables pull refresh and shows the complete state. Because isRefreshing is already false,
	 * resetHeaderHeight then scrolls the header down to 0.
	 */
	public void onFinishRefresh() {
		if (isRefreshing) {
			isRefreshing = false;
			enablePullRefresh = true;
			if (mHeadView == null)
				return;

			mHeadView.onStateChange(PullListHeader.State.STATE_REFRESH_COMPLETE);
			resetHeaderHeight();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// send to user's listener
		mTotalItemCount = totalItemCount;
		if (mScrollerListener != null) {
			mScrollerListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollerListener != null) {
			mScrollerListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move only if it is already over 5px open or the finger moves
			// down more than 5px. Otherwise the footer takes it at the last row, with the delta
			// negated, so an upward move grows the margin.
			if (getFirstVisiblePosition() == 0
					&& mHeadView != null
					&& (mHeadView.getVisibleHeight() > 5 || deltaY > 5)) {
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				mHeadView.onHeaderHeightChange(mHeadView.getVisibleHeight());
				invokeOnScrolling();
			} else if (enablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1 && (mFooterView.getBottomMargin() > 5 || deltaY < 5)) {
				// last item, already pulled up or want to pull up.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			mLastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				/**
				 * mHeadView.getVisibleHeight()表示流出的部分
				 * mHeadView.getRefreshHeight()表示完全弹出的高度，
				 * mHeadView.getVisibleHeight() > mHeadView.
				 * getRefreshHeight()表示完全弹出
				 */
				if (enablePullRefresh && mHeadView != null && 
						mHeadView.getVisibleHeight() > mHeadView.getRefreshHeight()) {
					// Blocks a second pull-triggered refresh until onFinishRefresh.
					isRefreshing = true;
					enablePullRefresh = false;
					mHeadView.onStateChange(PullListHeader.State.STATE_REFRESH_ING);
					if (refreshNoData) {
						onFinishRefresh();
					} else if (mListViewListener != null) {
						dismissNoDataIndicator();
						mListViewListener.onRefresh();
					}
				}
				// Runs whether or not a refresh began: it settles at the refresh height if
				// refreshing and collapses otherwise.
				resetHeaderHeight();
			}

			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// invoke load more.
				if (enablePullLoad
						&& mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA && !isLoading) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Always passes the event on, so normal list scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	public void removeHeadView() {
		removeHeaderView(mHeadView.getView());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure PullListViewFooterView is the last footer view, and only
		// add once.
		if (!isFooterAdded) {
			isFooterAdded = true;
			// Added before super.setAdapter, so the footer is included in the adapter the list
			// wraps.
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setHeaderView(PullListHeader listHeaderView) {
		removeHeaderView(mHeadView.getView());
		mHeadView = listHeaderView;
		addHeaderView(listHeaderView.getView());
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollerListener = l;
	}

	/**
	 * Turning loading on also clears isLoading and lets a click on the footer start loading;
	 * turning it off hides the footer content and drops the click handler.
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;

		if (!enablePullLoad) {
			// make sure "pull up" don't show a wrong PullListViewFooterView.
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			isLoading = false;
			mFooterView.show();
			mFooterView.setState(PullListViewFooter.STATE_NORMAL);
			// both "pull up" and "click" will invoke load more.
			mFooterView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}
	
	/**
	 * Setting true also ends any load in progress.
	 */
	public void setPullToLoadMoreNoData(boolean noData) {
		loadMoreNoData = noData;
		if (noData) {
			onFinishLoadMore();
		}
	}

	public void setPullToRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (mHeadView != null) {
			mHeadView.enableRefresh(enable);
		}
	}
	
	/**
	 * Setting true also ends any refresh in progress.
	 */
	public void setPullToRefreshNoData(boolean noData) {
		refreshNoData = noData;
		if (noData) {
			onFinishRefresh();
		}
	}

	public void setPullableViewListener(PullableViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Called from both the released pull and the footer click. If loadMoreNoData is set it ends at
	 * once without calling onLoadMore.
	 */
	public void startLoadMore() {
		isLoading = true;
		mFooterView.setState(PullListViewFooter.STATE_LOADING);
		if (loadMoreNoData) {
			onFinishLoadMore();
		} else if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * Only sets the state and calls onRefresh; it does not change the header height.
	 */
	public void startRefresh() {
		isRefreshing = true;
		enablePullRefresh = false;
		mHeadView.onStateChange(PullListHeader.State.STATE_REFRESH_ING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

}
