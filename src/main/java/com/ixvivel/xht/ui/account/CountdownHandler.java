/*
 * Drives the code button of PhoneLoginActivity by reading and writing the activity's countdown,
 * counting, countdownTimer and getCodeButton fields directly; every message is one tick, whatever
 * its what value.
 */
package com.ixvivel.xht.ui.account;

import android.os.Handler;
import android.os.Message;

import com.ixvivel.ec.R;

/**
 * Ticks the code button of PhoneLoginActivity: one second less each message, and at zero the
 * button is restored and the timer stopped.
 */
class CountdownHandler extends Handler {

	private final PhoneLoginActivity activity;

	CountdownHandler(PhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Starting from a countdown of 2, the button shows 1, then 0, and only the third message
		// reaches the else branch, so the 0 label stays up for one tick.
		if (activity.countdown > 0) {
			activity.countdown--;
			activity.getCodeButton.setText(activity.countdown + "秒后重获");
			activity.getCodeButton.setBackgroundResource(R.drawable.bg_cornor_2_gray);
		} else {
			activity.getCodeButton.setText("重新发送");
			activity.getCodeButton.setBackgroundResource(R.drawable.bg_cornor_2_green);
			// Clearing counting and cancelling the timer ends the ticks before the button is
			// enabled again.
			activity.counting = false;
			activity.countdownTimer.cancel();
			activity.getCodeButton.setEnabled(true);
		}
	}
}
