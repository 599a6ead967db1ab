/*
 * Shows one category of videos as a paged, pull-to-refresh list that loads only once its view
 * exists and the user can see it. On first load it shows the last saved page-1 response from
 * preferences, then asks the server for page 1 (request code 0), and pulling up asks for the next
 * page (code 1). Replies come back through showDataView, which replaces or appends rows and saves
 * page 1. The error callbacks show the error view or undo the page step, and onAfter stops the
 * refresh or load-more spinner for that code.
 */
package com.ixvivel.ec.ui.discovery;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.ixvivel.ec.BaseFragment;
import com.ixvivel.ec.R;
import com.ixvivel.ec.adapter.feed.VideoItemAdapter;
import com.ixvivel.ec.model.data.VideoDetail;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;

import java.util.List;

/**
 * 说明：视频ListViewFragment
 */

public class VideoArticleFragment extends BaseFragment {

    private boolean userVisible;
    /**
     * Set true each time the view is created and cleared after the first load, so data loads once
     * per view whichever of onCreateView or setUserVisibleHint comes last.
     */
    private boolean needsLoad;

    private String videoType;
    private String videoCid;
    private String cachedJson;
    /**
     * Last page requested; requestNextPage raises it before the call, and a failure of that call
     * lowers it again.
     */
    private int page;
    /**
     * Rows now shown; this is the list handed to adapter.setData, and replies for later pages
     * append to it.
     */
    private List<VideoDetail> articleList;

    private JKYRefreshListView refreshListView;
    private VideoItemAdapter adapter;


    private TextView errorTips;
    private TextView errorButton;
    private LinearLayout errorView;

    public VideoArticleFragment() {
    }

    // 视图已创建且对用户可见时才加载数据
    private void loadIfReady() {
        if (needsLoad && userVisible) {
            // The arguments must hold VideoType and VideoCid; videoType also names the preferences
            // cache key.
            Bundle bundle = getArguments();
            videoType = bundle.getString("VideoType");
            videoCid = bundle.getString("VideoCid");
            loadCache();
            requestFirstPage();
            needsLoad = false;
        }
    }


    private void loadCache() {
        // Reads the full page-1 response that showDataView saved under a key per videoType; when
        // there is none, nothing is shown.
        cachedJson = prefsHelper.getStringData("discoveryArticleListCache" + videoType, null);
        if (!TextUtils.isEmpty(cachedJson)) {
            page = 1;
            errorView.setVisibility(View.GONE);
            JSONObject jsonObject = JSONObject.parseObject(cachedJson);
            articleList = JSONArray.parseArray(jsonObject.getString("list"), VideoDetail.class);
            // Load-more is switched on only when the cache holds some rows but fewer than count,
            // e.g. 10 rows with count 25. It is never switched off here, so otherwise it stays as
            // loadData left it.
            if (articleList.size() != 0 && articleList.size() < jsonObject.getIntValue("count")) {
                refreshListView.setPullLoadEnable(true);
            }
            adapter.setData(articleList);
        }
    }

    private void requestFirstPage() {
        // The page counter goes back to 1 only when page 1 (cached or fresh) is shown, so a failed
        // refresh leaves it with the rows still shown.
        HttpParams requestParams = new HttpParams();
        requestParams.put("order".equals(videoType) ? "type" : "cid", videoCid);// order类型按type请求，其余按cid分类请求
        requestParams.put("page", "1");
        // The signed params are returned and used in place of the unsigned ones.
        requestParams = HttpHelper.customSignRequestParamsEC(requestParams);
        // Request code 0 routes the reply to the page-1 branches of showDataView, the error
        // handlers and onAfter.
        HttpHelper.postCustomFixedParams(app.urlConfig.getIndexVideoUrl(), requestParams, 0, this);
    }

    private void requestNextPage() {
        // Raised before the request goes out; handleNetErr and handleResult400 lower it back if
        // this page fails, so the next pull asks for the same page.
        page++;
        HttpParams requestParams = new HttpParams();
        requestParams.put("order".equals(videoType) ? "type" : "cid", videoCid);// order类型按type请求，其余按cid分类请求
        requestParams.put("page", page + "");
        requestParams = HttpHelper.customSignRequestParamsEC(requestParams);
        // Request code 1 marks a page that is appended to the rows already shown.
        HttpHelper.postCustomFixedParams(app.urlConfig.getIndexVideoUrl(), requestParams, 1, this);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        refreshListView = (JKYRefreshListView) find(R.id.frag_tab_index_indicator_refreshlistview);
        // The adapter gets one of two tags, picked by whether the VideoClass argument is "最新".
        adapter = new VideoItemAdapter(activity, imageLoader, "最新".equals(getArguments().getString("VideoClass")) ?
                "-2" : "-3");

        // The error view is built here and added beside the list. As the list's empty view it
        // shows while the adapter has no rows, starting with the loading text.
        errorView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.view_net_error_layout, null);
        errorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorTips = (TextView)errorView.findViewById(R.id.tv_error_tips);
        errorButton = (TextView)errorView.findViewById(R.id.tv_error_btn);
        errorButton.setVisibility(View.GONE);
        errorTips.setText("加载中…");
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorTips.setText("加载中…");
                errorButton.setVisibility(View.GONE);
                // Retry asks for page 1 again, the same request as the first load.
                requestFirstPage();
            }
        });

        ((ViewGroup)refreshListView.getParent()).addView(errorView);
        refreshListView.setEmptyView(errorView);

        refreshListView.getFooterView().getProgressCircleView().setImageResource(R.drawable.ic_listview_loading_100earn);
        refreshListView.setAdapter(adapter);
        refreshListView.setPullableViewListener(new PullableViewListener() {
            @Override
            public void onRefresh() {
                // Page 1 is requested one second after the pull.
                refreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestFirstPage();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                requestNextPage();
            }
        });
        // Load-more starts off and is turned on only once a reply or the cache shows that the
        // server has more rows than are loaded.
        refreshListView.setPullToRefreshEnable(true);
        refreshListView.setPullLoadEnable(false);
    }

    @Override
    protected void showDataView(String result, int requestCode) {
        super.showDataView(result, requestCode);

        switch (requestCode) {
            case 0:// 获取第1页数据
                // A fresh page 1 replaces all rows and resets the page counter.
                page = 1;
                errorView.setVisibility(View.GONE);
                refreshListView.onFinishRefresh();
                JSONObject jsonObject = JSONObject.parseObject(result);
                articleList = JSONArray.parseArray(jsonObject.getString("list"), VideoDetail.class);
                // Load-more stays on only while rows are fewer than count: 10 of 25 enables it,
                // while 25 of 25, or 0 rows, disables it.
                if (articleList.size() != 0 && articleList.size() < jsonObject.getIntValue("count")) {
                    refreshListView.setPullLoadEnable(true);
                } else {
                    refreshListView.setPullLoadEnable(false);
                }
                adapter.setData(articleList);
                // The raw reply is saved so that loadCache can show it before the next first load.
                prefsHelper.setStringData("discoveryArticleListCache" + videoType, result);
                break;
            case 1:// 获取第i(i>1)页数据
                JSONObject jsonObjectNext = JSONObject.parseObject(result);
                List<VideoDetail> moreArticleList = JSONArray.parseArray(jsonObjectNext.getString("list"), VideoDetail.class);
                if (moreArticleList != null && moreArticleList.size() > 0) {
                    // New rows go onto articleList, the list last given to adapter.setData, and
                    // notifyDataSetChanged below redraws them. E.g. with 20 loaded of count 25,
                    // load-more stays on; adding the last 5 makes 25 and turns it off.
                    articleList.addAll(moreArticleList);
                    if (articleList.size() != jsonObjectNext.getIntValue("count")) {
                        refreshListView.setPullLoadEnable(true);
                    } else {
                        refreshListView.setPullLoadEnable(false);
                    }
                } else {
                    // An empty or missing page ends paging.
                    refreshListView.setPullLoadEnable(false);
                }
                break;
            default:
                // Unknown codes return before notifyDataSetChanged.
                return;
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void handleNetErr(Call call, Response response, Exception e, int requestCode) {
        super.handleNetErr(call, response, e, requestCode);
        if (requestCode == 0) {
            // The null checks skip the UI update when an error arrives before loadData has built
            // these views.
            if (errorView != null && errorButton != null && errorTips != null) {
                // The error view stands in for the list only while it holds no rows.
                errorView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                errorButton.setVisibility(View.VISIBLE);
                errorTips.setText("网络出错\n请检查网络设置");
            }
        } else if (requestCode == 1) {
            // Undoes the increment made by requestNextPage.
            page--;
        }
    }

    @Override
    public void handleResult400(String result, int requestCode) {
        super.handleResult400(result, requestCode);
        if (requestCode == 0) {
            // A 400 result for page 1 gets the same handling as a network failure.
            errorView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            errorButton.setVisibility(View.VISIBLE);
            errorTips.setText("网络出错\n请检查网络设置");
        } else if (requestCode == 1) {
            page--;
        }
    }

    @Override
    public void onAfter(String result, Exception e, int requestCode) {
        super.onAfter(result, e, requestCode);

        if (requestCode == 0) {
            // Runs after success and after failure alike, so the matching spinner always stops.
            refreshListView.onFinishRefresh();
        } else if (requestCode == 1) {
            refreshListView.onFinishLoadMore();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frag_video);
        // loadData must run before loadIfReady, which uses the list, adapter and error view it
        // builds.
        loadData();
        needsLoad = true;
        loadIfReady();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a fragment that becomes visible triggers loading; hiding it just records the state.
        if (getUserVisibleHint()) {
            userVisible = true;
            loadIfReady();
        } else {
            userVisible = false;
        }
    }


}
