/*
 * Connects the pullable list's refresh and load-more callbacks to VideoListActivity's page
 * loading.
 */
package com.ixvivel.xht.ui.discovery;

import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;

/** Pull-down reloads page 1 after a second; pull-up loads the next page. */
class PullListener implements PullableViewListener {

	private final VideoListActivity activity;

	PullListener(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// Posting through listView runs the reload on the view's UI thread after the 1000 ms
		// delay, not inside the pull callback itself.
		activity.listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.loadFirstPage();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		activity.loadNextPage();
	}
}
