/*
 * Handles taps on the keyword list, whose rows are the activity's displayedItems, by working
 * directly on VideoSearchActivity's lists, adapter, search box and search method.
 */
package com.ixvivel.xht.ui.discovery;

import android.view.View;
import android.widget.AdapterView;

import com.ixvivel.ec.model.data.SearchTipInfo;
import com.ixvivel.libs.util.SharedPrefsHelper;

/**
 * A keyword row fills the search box and searches it. The history's last row, the clear entry,
 * wipes the stored history and lists the hot words instead.
 */
class KeywordClickListener implements AdapterView.OnItemClickListener {

	private final VideoSearchActivity activity;

	KeywordClickListener(VideoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchTipInfo item = activity.displayedItems.get(position);
		// The check is by object identity against the last element of historyItems, so a row whose
		// text merely matches the clear entry does not take this branch.
		if (item == activity.historyItems.get(activity.historyItems.size() - 1)) {
			SharedPrefsHelper.make(activity).setStringData("searchhistoryrecord ", "");
			activity.hotWordView.setText("热门搜索");
			activity.displayedItems.clear();
			activity.displayedItems.addAll(activity.hotWordItems);
			activity.keywordAdapter.notifyDataSetChanged();
			// Hot words are fetched only when none are held yet; otherwise the list just shown is
			// reused as is.
			if (activity.hotWordItems.isEmpty()) {
				activity.loadHotWords();
			}
			return;
		}
		activity.searchEdit.setText(item.getSearchTip());
		// Puts the cursor after the filled-in keyword before the search runs.
		activity.searchEdit.setSelection(item.getSearchTip().length());
		activity.search(item.getSearchTip());
	}
}
