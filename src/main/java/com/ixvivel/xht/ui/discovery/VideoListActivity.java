/*
 * Shows a paged video list for the channel passed in the "videoChannel" extra. loadFirstPage (tag
 * 0) and loadNextPage (tag 1) post the channel id and page number. handleJson replaces the rows on
 * the first page and appends them on later pages, then enables or disables load-more by comparing
 * row totals with the server's "count". An inflated error view, added beside the list, serves as
 * its empty view and shows loading, no-data or network-error text with a retry button. onAfter
 * ends the refresh or load-more indicator that matches the tag.
 */
package com.ixvivel.xht.ui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.adapter.feed.VideoItemAdapter;
import com.ixvivel.ec.model.data.ImageItem;
import com.ixvivel.ec.model.data.VideoDetail;
import com.lzy.okgo.model.HttpParams;

import java.util.List;

/**
 * 频道页面
 */
public class VideoListActivity extends BaseActivity {
	/**
	 * Supplies the title text and the "cid" request parameter.
	 */
	private ImageItem channel;
	/**
	 * Number of the last page shown.
	 */
	private int page;
	/**
	 * Rows on screen: replaced on refresh, extended on load-more.
	 */
	private List<VideoDetail> videoList;
	private VideoItemAdapter adapter;
	private LinearLayout errorView;
	JKYRefreshListView listView;
	TextView errorTips;
	TextView errorButton;
	
	@Override
	protected void initData() {
		channel = (ImageItem) getIntent().getSerializableExtra("videoChannel");
	}

	@Override
	public void handleJson(String result, int tag, boolean isCache) {
		super.handleJson(result, tag, isCache);
		if (tag == 0) {
			page = 1;
			errorView.setVisibility(View.GONE);
			listView.onFinishRefresh();
			JSONObject jobj = JSONObject.parseObject(result);
			videoList = JSONArray.parseArray(jobj.getString("list"), VideoDetail.class);
			// Load-more turns off when the first page is empty or already holds every item, for
			// example 20 rows with a count of 20. The "no data" text only appears when the list is
			// empty, because the error view is the empty view.
			if (videoList.size() == 0 || videoList.size() >= jobj.getIntValue("count")) {
				listView.setPullLoadEnable(false);
				errorTips.setText("暂无数据\n敬请期待");
			} else {
				listView.setPullLoadEnable(true);
			}
			adapter.setData(videoList);
		} else if (tag == 1) {
			JSONObject jobj = JSONObject.parseObject(result);
			List<VideoDetail> nextVideoList = JSONArray.parseArray(jobj.getString("list"), VideoDetail.class);
			// Later rows are appended. Load-more stays on until the total matches count, for
			// example 20 + 20 = 40 of 45 keeps it on, while 45 of 45 turns it off.
			if (nextVideoList == null || nextVideoList.size() <= 0) {
				listView.setPullLoadEnable(false);
			} else {
				videoList.addAll(nextVideoList);
				if (videoList.size() != jobj.getIntValue("count")) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleResult400(String result, int tag) {
		super.handleResult400(result, tag);
		if (tag == 0) {
			// The error view stands in for the list only while it holds no rows.
			errorView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			// The retry button appears only for a failed first-page request.
			errorButton.setVisibility(View.VISIBLE);
			errorTips.setText("网络出错\n请检查网络设置");
		} else if (tag == 1) {
			// Undoes loadNextPage's increment, so the next pull asks for the same page again, for
			// example 3 goes back to 2.
			page--;
		}
	}

	@Override
	protected void initView() {
		// Needs channel, which initData must set first.
		titleText.setText(channel.getName());
		titleRightIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initListener() {
		listView = (JKYRefreshListView) find(R.id.frag_tab_index_indicator_refreshlistview);
		adapter = new VideoItemAdapter(this, imageLoader, null);
		errorView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_net_error_layout, null);
		// Filling the parent lets the error view cover the list area.
		errorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		errorTips = (TextView) errorView.findViewById(R.id.tv_error_tips);
		errorButton = (TextView) errorView.findViewById(R.id.tv_error_btn);
		errorButton.setVisibility(View.GONE);
		// Initial loading text, shown until the first page returns.
		errorTips.setText("加载中…");
		errorButton.setOnClickListener(new RetryClickListener(this));
		((ViewGroup) listView.getParent()).addView(errorView);
		listView.setEmptyView(errorView);
		listView.getFooterView().getProgressCircleView().setImageResource(R.drawable.ic_listview_loading_100earn);
		listView.setAdapter(adapter);
		listView.setPullableViewListener(new PullListener(this));
        // Pull-to-refresh is on from the start. Load-more stays off until a first page reports
        // more items.
        listView.setPullToRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // The first request starts here, during view setup.
        loadFirstPage();
	}
	
	/**
	 * 获取第一页
	 */
	final void loadFirstPage() {
		// Pages are 1-based. loadNextPage increments before it sends the request. The page goes
		// back to 1 only when page 1 arrives, so a failed refresh leaves it with the rows shown.
		HttpParams params = new HttpParams();
		params.put("cid", channel.getId());
		params.put("page", "1");
		params = HttpHelper.customSignRequestParamsEC(params);
		HttpHelper.postCustomFixedParams(app.urlConfig.getIndexVideoUrl(), params, 0, this);
	}

	/**
	 * 获取下一页
	 */
	final void loadNextPage() {
		page++;
		HttpParams params = new HttpParams();
		params.put("cid", channel.getId());
		params.put("page", page + "");
		params = HttpHelper.customSignRequestParamsEC(params);
		HttpHelper.postCustomFixedParams(app.urlConfig.getIndexVideoUrl(), params, 1, this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.frag_video);
		// initListener needs the layout set first, and it also triggers the first load.
		initListener();
	}

	@Override
	public void handleNetErr(Call call, Response resp, Exception e, int tag) {
		super.handleNetErr(call, resp, e, tag);
		if (tag == 0) {
			// Returns early if the error views have not been created yet.
			if (errorView == null || errorButton == null || errorTips == null) {
				return;
			}
			errorView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			errorButton.setVisibility(View.VISIBLE);
			errorTips.setText("网络出错\n请检查网络设置");
		} else if (tag == 1) {
			page--;
		}
	}
	
	@Override
	public void onAfter(String result, Exception exception, int tag) {
		super.onAfter(result, exception, tag);
		// Each tag stops only its own indicator, so a refresh and a load-more can finish
		// independently.
		if (tag == 0) {
			listView.onFinishRefresh();
		} else if (tag == 1) {
			listView.onFinishLoadMore();
		}
	}
	
}
