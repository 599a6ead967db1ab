/*
 * When retry is tapped, resets VideoListActivity's error view to its loading state and starts the
 * first-page load again.
 */
package com.ixvivel.xht.ui.discovery;

import android.view.View;

/** The error view's retry button: shows the loading text again and reloads page 1. */
class RetryClickListener implements View.OnClickListener {

	private final VideoListActivity activity;

	RetryClickListener(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.errorTips.setText("加载中…");
		// Hiding the button while loading keeps it from starting a second load before the first
		// one answers.
		activity.errorButton.setVisibility(View.GONE);
		activity.loadFirstPage();
	}
}
