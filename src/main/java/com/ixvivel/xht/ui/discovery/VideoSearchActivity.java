/*
 * Video search screen. Before a search, a keyword list shows either the saved search history,
 * ending with a clear-history entry, or hot words fetched from the server (tag 1). search records
 * the term in a session buffer and posts the query (tag 0). Results then replace the hint panel.
 * History is kept in prefs as a comma-terminated string, newest first. onPause prepends the
 * session's new terms to it and empties the buffer. SearchActionListener and KeywordClickListener
 * receive this activity.
 */
package com.ixvivel.xht.ui.discovery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.adapter.feed.SearchTipAdapter;
import com.ixvivel.ec.adapter.feed.VideoItemAdapter;
import com.ixvivel.ec.model.data.SearchTipInfo;
import com.ixvivel.ec.model.data.VideoDetail;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 搜索页面
 */
public class VideoSearchActivity extends BaseActivity {
	String searchKeyword;
	private ImageView backButton;
	ClearEditText searchEdit;
	private TextView cancelButton;
	TextView hotWordView;
	private LinearLayout hintLayout;
	private ListView keywordListView;
	private JKYRefreshListView resultListView;
	private VideoItemAdapter resultAdapter;
	SearchTipAdapter keywordAdapter;
	/**
	 * Saved history split into single terms.
	 */
	private String[] historyArray;
	/** 热词 */
	List<SearchTipInfo> hotWordItems = new ArrayList<SearchTipInfo>();
	/** 历史记录 */
	List<SearchTipInfo> historyItems = new ArrayList<SearchTipInfo>();
	/** 显示的数据 */
	List<SearchTipInfo> displayedItems = new ArrayList<SearchTipInfo>();
	/** 已保存的搜索记录 */
	private String historyRecord;
	/** 新增的搜索记录 */
	private StringBuilder historyBuilder = new StringBuilder();
	/**
	 * Hot words, each followed by a comma, saved under "searchhotwordrecord ".
	 */
	private StringBuilder hotWordBuilder = new StringBuilder();
	String[] hotWordArray;
	/**
	 * Replaced by each search response.
	 */
	private List<VideoDetail> searchResults = new ArrayList<VideoDetail>();

	@Override
	protected void initData() {
		int count = 0; // 将历史记录存进库里，每次读取出来读进现在这个数组中来
		// The key includes a trailing space, so every read and write must use the exact same
		// string.
		historyRecord = prefsHelper.getStringData("searchhistoryrecord ", null);
		if (!TextUtils.isEmpty(historyRecord)) {// 获取到了历史记录
			// Drops the final comma before splitting, for example "c,b,a," gives ["c","b","a"].
			historyRecord = historyRecord.substring(0, historyRecord.length() - 1);
			historyArray = historyRecord.split(",");
			for (count = 0; count < historyArray.length; count++) {
				historyItems.add(new SearchTipInfo(historyArray[count]));
			}
		}
	}

	@Override
	public void doClickAction(int viewId) {
		super.doClickAction(viewId);
		// Back and cancel both leave the screen.
		switch (viewId) {
		case R.id.act_video_search_iv_back:// 返回
			exitActivity();
			break;
		case R.id.act_video_search_tv_cancel:// 取消
			exitActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleJson(String result, int tag, boolean isCache) {
		super.handleJson(result, tag, isCache);
		switch (tag) {
		case 0:
			hintLayout.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
			JSONObject jobj = JSONObject.parseObject(result);
			// The old list is cleared, then the field points at the newly parsed list.
			searchResults.clear();
			searchResults = JSONArray.parseArray(jobj.getString("list"), VideoDetail.class);
			if (searchResults.size() <= 0) {
				showToast("搜索无结果，请重新输入");
			}
			resultAdapter.setData(searchResults);
			break;
		case 1:
			// Each hot word is added to hotWordItems and appended with a trailing comma, for
			// example ["x","y"] gives "x,y,".
			try {
				org.json.JSONObject jsonObj = new org.json.JSONObject(result);
				org.json.JSONArray jsonArray = jsonObj.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					SearchTipInfo item = new SearchTipInfo(jsonArray.getString(i));
					hotWordItems.add(item);
					hotWordBuilder.append(jsonArray.getString(i)).append(",");
				}
				prefsHelper.setStringData("searchhotwordrecord ", hotWordBuilder.toString());
				// The keyword list switches to hot words, replacing whatever it showed before.
				displayedItems.clear();
				displayedItems.addAll(hotWordItems);
				keywordAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void initView() {
		// The screen's own search bar takes the place of the shared title bar.
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		backButton = (ImageView) find(R.id.act_video_search_iv_back);
		searchEdit = (ClearEditText) find(R.id.act_video_search_et_search);
		cancelButton = (TextView) find(R.id.act_video_search_tv_cancel);
		hotWordView = (TextView) find(R.id.act_video_search_tv_hotword);
		hintLayout = (LinearLayout) find(R.id.act_video_search_ll_hint);
		keywordListView = (ListView) find(R.id.act_video_search_lv_keyword);
		resultListView = (JKYRefreshListView) find(R.id.act_video_search_lv_result);
		click(R.id.act_video_search_iv_back);
		click(R.id.act_video_search_tv_cancel);
		keywordAdapter = new SearchTipAdapter(this, displayedItems);
		keywordListView.setAdapter(keywordAdapter);
		// Appended after the loaded history, so the clear entry is always listed last.
		historyItems.add(new SearchTipInfo("清除搜索记录"));
		searchEdit.setOnEditorActionListener(new SearchActionListener(this));
		// Relies on historyRecord loaded by initData: saved history is shown under a history
		// heading, otherwise hot words are requested.
		if (!TextUtils.isEmpty(historyRecord)) {// 之前搜索过
			hotWordView.setText("搜索记录");
			displayedItems.addAll(historyItems);
			keywordAdapter.notifyDataSetChanged();
		} else {
			loadHotWords();
		}
		keywordListView.setOnItemClickListener(new KeywordClickListener(this));
		resultAdapter = new VideoItemAdapter(this, imageLoader, "-2");
		resultListView.setAdapter(resultAdapter);
	}
	
	/**
	 * 搜索
	 * @param keyword 搜索词
	 */
	void search(String keyword) {
		// An empty keyword is not recorded but is still sent as a search.
		if (!TextUtils.isEmpty(keyword)) {
			// The saved record is re-read on every search, so the duplicate check sees terms that
			// onPause has already written.
			historyRecord = prefsHelper.getStringData("searchhistoryrecord ", null);
			if (historyRecord != null) {
				// Wrapping in commas matches whole entries only: ",b,a," contains ",a," but not
				// ",ab,". Terms are checked against this session's new terms and the saved record
				// if one exists, otherwise against the new terms alone.
				if (!("," + historyBuilder + historyRecord).contains("," + keyword + ",")) {
					historyBuilder.insert(0, keyword + ",");
				}
			} else {
				if (!("," + historyBuilder).contains("," + keyword + ",")) {
					historyBuilder.insert(0, keyword + ",");
				}
			}
		}
		// While a search is pending, later searches send nothing, though their terms are still
		// recorded above.
		if (!requestInProgress[0]) {
			requestInProgress[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("kw", keyword);
			params.put("pro", "1");
			// A single request with at most the "limit" value of 30 asked for; this screen has no
			// paging.
			params.put("limit", "30");
			params = HttpHelper.customSignRequestParamsEC(params);
			HttpHelper.postCustomFixedParams(app.urlConfig.getVideoSearch(), params, 0, this);
		}
	}
	
	/**
	 * 请求热词
	 */
	final void loadHotWords() {
		// Blocks a second hot-word request while one is pending.
		if (!requestInProgress[1]) {
			requestInProgress[1] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params = HttpHelper.customSignRequestParamsEC(params);
			HttpHelper.postCustomFixedParams(app.urlConfig.getVideoSearchHotWord(), params, 1, this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_video_search_layout);
		// initListener runs after the layout is set, because it looks up the views and may start
		// the hot-word request.
		initListener();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Prepending keeps the newest terms first, for example session "c," plus saved "b,a,"
		// becomes "c,b,a,".
		if (historyBuilder != null) {
			String savedHistory = prefsHelper.getStringData("searchhistoryrecord ", null);
			if (!TextUtils.isEmpty(savedHistory)) {
				prefsHelper.setStringData("searchhistoryrecord ", historyBuilder.toString() + savedHistory);
			} else {
				prefsHelper.setStringData("searchhistoryrecord ", historyBuilder.toString());
			}
			// 已保存的记录不再重复写入
			historyBuilder.setLength(0);
		}
	}
	
}
