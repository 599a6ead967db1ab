/*
 * Shows a paged list of videos for one channel, which arrives in the intent extra videoChannel.
 * loadFirstPage posts a signed page request under request code 0, and loadNextPage posts one under
 * code 1. handleJson then replaces or extends videoList, turning load-more on or off by comparing
 * the rows held with the server's count. A failed first page shows an error view with a retry
 * button in place of an empty list, and a failed later page rolls currentPage back. onAfter stops
 * whichever refresh or load-more indicator matches the request code.
 */
package com.ixvivel.ec.ui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.adapter.feed.VideoItemAdapter;
import com.ixvivel.ec.model.data.ImageItem;
import com.ixvivel.ec.model.data.VideoDetail;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;

import java.util.List;

/**
 * 发现 - 视频列表页面
 */
public class VideoListActivity extends BaseActivity {

    private JKYRefreshListView refreshListView;
    /**
     * 列表
     */
    private VideoItemAdapter adapter;
    /**
     * Inflated in initListener and set as the list's empty view. Its tip text serves as the
     * loading, no-data and network-error message in turn.
     */
    private LinearLayout errorView;
    private TextView errorButton;
    private TextView errorTipsText;

    /**
     * 当前第几页
     */
    private int currentPage;

    /**
     * 上一个页面传过来的频道
     */
    private ImageItem channel;

    /**
     * 视频列表数据
     */
    private List<VideoDetail> videoList;


    /**
     * Loads page 1 with request code 0. It serves the first load, pull-to-refresh and the retry
     * button. The page counter goes back to 1 only when that page arrives, so a failed refresh
     * leaves it with the rows still shown.
     */
    private void loadFirstPage() {
        HttpParams params = new HttpParams();
        params.put("cid", channel.getId());
        params.put("page", "1");

        // 签名
        HttpParams customSignRequestParams = HttpHelper.customSignRequestParamsEC(params);
        HttpHelper.postCustomFixedParams(app.urlConfig.getIndexVideoUrl(), customSignRequestParams, 0,
                this);  // 获取列表
    }

    /**
     * 加载更多
     */
    private void loadNextPage() {
        // The counter is raised before the request so that the next page is asked for, and the
        // failure handlers lower it again. For example, after page 1 this asks for page 2, and if
        // that fails currentPage returns to 1.
        currentPage++;
        HttpParams params = new HttpParams();
        params.put("cid", channel.getId());
        params.put("page", currentPage + "");

        // 签名
        HttpParams customSignRequestParams = HttpHelper.customSignRequestParamsEC(params);
        HttpHelper.postCustomFixedParams(app.urlConfig.getIndexVideoUrl(), customSignRequestParams, 1,
                this);
    }

    @Override
    protected void initData() {
        // channel is read here and used by the title and by every request, so it must be set
        // before initView or the first load runs.
        channel = (ImageItem) getIntent().getSerializableExtra("videoChannel");
    }

    /*****
     * 设置View
     *******/
    @Override
    protected void initView() {

        titleText.setText(channel.getName()); // 标题
        titleRightIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * listener
     *****/
    @Override
    protected void initListener() {

        refreshListView = (JKYRefreshListView) find(R.id.frag_tab_index_indicator_refreshlistview);
        adapter = new VideoItemAdapter(this, imageLoader, null);

        // The error view is added to the list's parent and set as the empty view, so it appears
        // while the adapter has no rows. It starts as a loading message with the retry button
        // hidden.
        errorView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_net_error_layout, null);
        errorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorTipsText = (TextView) errorView.findViewById(R.id.tv_error_tips);
        errorButton = (TextView) errorView.findViewById(R.id.tv_error_btn);
        errorButton.setVisibility(View.GONE);
        errorTipsText.setText("加载中…");
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restores the loading look before asking for page 1 again. handleNetErr
                // shows the button again if this attempt fails too.
                errorTipsText.setText("加载中…");
                errorButton.setVisibility(View.GONE);
                loadFirstPage();
            }
        });
        ((ViewGroup) refreshListView.getParent()).addView(errorView);
        refreshListView.setEmptyView(errorView);

        refreshListView.getFooterView().getProgressCircleView().setImageResource(R.drawable.ic_listview_loading_100earn);

        refreshListView.setAdapter(adapter);
        refreshListView.setPullableViewListener(new PullableViewListener() {

            @Override
            public void onRefresh() {
                // Waits 1000 ms before asking for page 1, while the refresh header stays showing.
                refreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFirstPage();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        refreshListView.setPullToRefreshEnable(true);
        // Load-more stays off until the first page reports more rows than it returned.
        refreshListView.setPullLoadEnable(false);

        loadFirstPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.frag_video);
        initListener();
    }

    @Override
    public void handleJson(String response, int which, boolean dataFromCache) {
        super.handleJson(response, which, dataFromCache);
        switch (which) {
            case 0:
                // A first-page reply replaces the list and resets paging, whether it came from the
                // first load, a refresh or a retry.
                currentPage = 1;
                errorView.setVisibility(View.GONE);
                refreshListView.onFinishRefresh();

                JSONObject videoJson = JSONObject.parseObject(response);
                videoList = JSONArray.parseArray(videoJson.getString("list"), VideoDetail.class);
                // Load-more turns on only when the page is non-empty and holds fewer rows than
                // count. For example, 10 rows of a count of 25 enable it, while 25 of 25, or 0
                // rows, disable it. The no-data text only shows when there are no rows, because
                // the list then shows its empty view.
                if (videoList.size() == 0 || videoList.size() >= videoJson.getIntValue("count")) {
                    refreshListView.setPullLoadEnable(false);
                    errorTipsText.setText("暂无数据\n敬请期待");
                } else {
                    refreshListView.setPullLoadEnable(true);
                }

                adapter.setData(videoList);
                break;
            case 1:
                JSONObject nextJson = JSONObject.parseObject(response);
                List<VideoDetail> nextVideoList = JSONArray.parseArray(nextJson.getString("list"), VideoDetail.class);
                // Later pages are appended to videoList, the list handed to the adapter on page 1,
                // and then the adapter is notified. With a count of 25, pages of 10, 10 and 5
                // reach 25 and stop load-more; an empty page also stops it.
                if (nextVideoList != null && nextVideoList.size() > 0) {
                    videoList.addAll(nextVideoList);
                    if (videoList.size() == nextJson.getIntValue("count")) {
                        refreshListView.setPullLoadEnable(false);
                    } else {
                        refreshListView.setPullLoadEnable(true);
                    }
                } else {
                    refreshListView.setPullLoadEnable(false);
                }

                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void handleNetErr(Call httpCall, Response response, Exception e, int which) {
        super.handleNetErr(httpCall, response, e, which);
        switch (which) {
            case 0:
                if (errorView != null && errorButton != null && errorTipsText != null) {
                    // The error view stands in for the list only while it holds no rows.
                    errorView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                    errorButton.setVisibility(View.VISIBLE);
                    errorTipsText.setText("网络出错\n请检查网络设置");
                }
                break;
            case 1:
                // Undoes the increment from loadNextPage, so the next pull asks for the same page
                // again.
                currentPage--;
                break;
        }

    }

    @Override
    public void handleResult400(String results, int which) {
        super.handleResult400(results, which);
        switch (which) {
            case 0:
                // Gives the same error display as a network failure on page 1.
                errorView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                errorButton.setVisibility(View.VISIBLE);
                errorTipsText.setText("网络出错\n请检查网络设置");
                break;
            case 1:
                currentPage--;
                break;
        }
    }

    @Override
    public void onAfter(String response, Exception e, int which) {
        super.onAfter(response, e, which);
        switch (which) {
            case 0:
                refreshListView.onFinishRefresh();
                break;
            case 1:
                refreshListView.onFinishLoadMore();
                break;
        }
    }

}
