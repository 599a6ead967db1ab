/*
 * Turns the search box's editor action into a call to VideoSearchActivity.search, passing the
 * typed text with leading and trailing blanks trimmed.
 */
package com.ixvivel.xht.ui.discovery;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** Searches the typed text on the keyboard's search action or the search key. */
class SearchActionListener implements TextView.OnEditorActionListener {

	private final VideoSearchActivity activity;

	SearchActionListener(VideoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The event is null for soft-keyboard actions, hence the null check before reading a
		// hardware key code.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
			activity.search(activity.searchEdit.getText().toString().trim());
			// Returning true consumes the action; any other action returns false, so default
			// handling still applies.
			return true;
		}
		return false;
	}
}
