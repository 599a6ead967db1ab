/*
 * Bridges java.util.Timer to CountdownHandler: run executes on the timer's own thread, so it only
 * posts a message and leaves every view change to the handler's looper.
 */
package com.ixvivel.xht.ui.account;

import java.util.TimerTask;

/** Each run of the timer sends one tick to the countdown handler. */
class CountdownTask extends TimerTask {

	private final CountdownHandler handler;

	CountdownTask(PhoneLoginActivity activity, CountdownHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(1);
	}
}
