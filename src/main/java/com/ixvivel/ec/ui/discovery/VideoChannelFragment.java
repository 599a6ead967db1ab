/*
 * Shows video channels in a grid, loaded once its view exists and the user can see it. It first
 * shows the channel list saved in preferences, then posts a request with cid "2" under request
 * code 0. showDataView replaces the grid data and saves the new list. The error handlers show the
 * error view with a retry button while the grid has no channels.
 */
package com.ixvivel.ec.ui.discovery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.ixvivel.ec.adapter.feed.VideoChannelAdapter;
import com.ixvivel.ec.model.data.ImageItem;

import java.util.List;

/**
 * 说明：视频频道Fragment
 */

public class VideoChannelFragment extends BaseFragment {

    private boolean userVisible;
    /**
     * Set true when the view is created and cleared after loading, so the load runs once per view,
     * whichever of onCreateView or setUserVisibleHint happens last.
     */
    private boolean needsLoad;

    private String cachedJson;
    private List<ImageItem> channelList;

    private GridView gridView;
    private VideoChannelAdapter adapter;


    private TextView errorTips;
    private TextView errorButton;
    private LinearLayout errorView;


    public VideoChannelFragment() {
    }

    // 视图已创建且对用户可见时才加载数据
    private void loadIfReady() {
        if (needsLoad && userVisible) {
            loadCache();
            requestChannels();
            needsLoad = false;
        }
    }

    private void loadCache() {
        // The cache holds only the JSON list array saved by showDataView, so it is parsed directly
        // as an array.
        cachedJson = prefsHelper.getStringData("discoveryVideoChannelCache", null);
        if (!TextUtils.isEmpty(cachedJson)) {
            errorView.setVisibility(View.GONE);
            channelList = JSONArray.parseArray(cachedJson, ImageItem.class);
            adapter.setData(channelList);
        }
    }

    private void requestChannels() {
        HttpParams requestParams = new HttpParams();
        requestParams.put("cid", "2");
        HttpHelper.customSignRequestParamsEC(requestParams);
        // Request code 0 routes the reply to showDataView and to the error handlers below.
        HttpHelper.postCustomFixedParams(app.urlConfig.getIndexVideoChannelUrl(), requestParams, 0, this);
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
        gridView = (GridView) find(R.id.frag_video_channel_gv);
        adapter = new VideoChannelAdapter(activity, imageLoader);

        // The error view is added next to the grid and set as its empty view. It shows "加载中…"
        // until channels arrive, and the error text with retry when loading fails with none shown.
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
                // Retry sends the channel request again.
                requestChannels();
            }
        });

        ((ViewGroup)gridView.getParent()).addView(errorView);
        gridView.setEmptyView(errorView);

        gridView.setAdapter(adapter);
    }

    @Override
    protected void showDataView(String result, int requestCode) {
        super.showDataView(result, requestCode);
        if (requestCode == 0) {// 获取频道列表
            errorView.setVisibility(View.GONE);
            JSONObject jsonObject = JSONObject.parseObject(result);
            // The reply's list field replaces the grid data. Unlike the article cache, only that
            // array is saved, not the whole reply.
            channelList = JSONArray.parseArray(jsonObject.getString("list"), ImageItem.class);
            adapter.setData(channelList);
            prefsHelper.setStringData("discoveryVideoChannelCache", jsonObject.getString("list"));
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, int requestCode) {
        super.handleNetErr(call, response, e, requestCode);
        if (requestCode == 0) {
            if (errorView != null && errorButton != null && errorTips != null) {
                // The error view stands in for the grid only while it holds no channels, so cached
                // ones stay in sight.
                errorView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                errorButton.setVisibility(View.VISIBLE);
                errorTips.setText("网络出错\n请检查网络设置");
            }
        }
    }

    @Override
    public void handleResult400(String result, int requestCode) {
        super.handleResult400(result, requestCode);
        if (requestCode == 0) {
            // A 400 result for the channel request gets the same handling as a network failure.
            errorView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            errorButton.setVisibility(View.VISIBLE);
            errorTips.setText("网络出错\n请检查网络设置");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frag_video_channel);
        // loadData must run before loadIfReady, which uses the adapter and error view it builds.
        loadData();
        needsLoad = true;
        loadIfReady();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading starts only when the fragment turns visible.
        if (getUserVisibleHint()) {
            userVisible = true;
            loadIfReady();
        } else {
            userVisible = false;
        }
    }


}
