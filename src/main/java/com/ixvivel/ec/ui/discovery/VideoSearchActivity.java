/*
 * Searches videos by keyword and keeps a local list of past keywords. One list, searchHistory,
 * feeds the keyword ListView. It holds either the saved history, parsed from a preference, or hot
 * words fetched from the server when nothing is saved. A search from the keyboard or from tapping
 * a keyword goes through search, which saves the keyword to history and posts request code 0. Hot
 * words use request code 1, and handleJson routes both codes, also parsing saved history at
 * start-up through the code 1 branch. The history footer's clear button wipes the saved history
 * and falls back to hot words.
 */
package com.ixvivel.ec.ui.discovery;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.adapter.feed.SearchTipAdapter;
import com.ixvivel.ec.adapter.feed.VideoItemAdapter;
import com.ixvivel.ec.model.data.SearchTipInfo;
import com.ixvivel.ec.model.data.VideoDetail;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class VideoSearchActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private TextView hotWordTitle;
    private ClearEditText searchEdit;
    private ListView keywordListView;
    /**
     * 保存搜索历史数据
     */
    private String historyJson = "";
    private TextView cancelText;
    private LinearLayout hintLayout;

    /**
     * 历史记录尾部
     */
    private View historyFooter;

    /**
     * 清除历史记录按钮
     */
    private TextView clearHistoryButton;
    private JKYRefreshListView resultListView;

    // 回退按钮
    private ImageView backButton;

    /**
     * 搜索历史记录列表
     */
    private List<SearchTipInfo> searchHistory = new ArrayList<SearchTipInfo>();

    private SearchTipAdapter keywordAdapter;
    /**
     * 视频结果适配器
     */
    private VideoItemAdapter resultAdapter;

    /**
     * 结果列表数据
     */
    private List<VideoDetail> resultList = new ArrayList<VideoDetail>();

    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void initData() {
        // The key ends in a space, and every read and write in this class uses that same spelling.
        // Changing it in only one place would lose the saved history.
        historyJson = prefsHelper.getStringData("searchhistoryrecord ", "");
    }

    /**
     * Records a keyword at the top of the history and saves the whole list as a JSON array of
     * SearchTipInfo. When nothing is saved yet, the list holds hot words, so it is cleared first
     * and the keyword replaces them. A keyword already present stays where it is: with [b, a]
     * saved, adding a returns at once, while adding c gives [c, b, a].
     */
    public void addSearchHistory(String keyWord) {
        if (searchHistory != null && !TextUtils.isEmpty(keyWord)) {
            // 清空现有的搜索记录
            if (!hasSearchHistory()) {
                searchHistory.clear();
            }
            // 循环比较当前的搜索提示是否存在，如果存在则不进行操作
            for (int i = 0; i < searchHistory.size(); i++) {
                // This is an exact, case-sensitive match on the text passed in.
                if (searchHistory.get(i).getSearchTip().equals(keyWord)) {
                    return;
                }
            }
            // 添加到第一条
            searchHistory.add(0, new SearchTipInfo(keyWord));
            // 序列化保存
            String his = JSON.toJSONString(searchHistory);
            LogUtil.d("添加记录：" + his);
            prefsHelper.setStringData("searchhistoryrecord ", his);
            if (keywordAdapter != null) {
                keywordAdapter.notifyDataSetChanged();
            }
            // From here on the keyword list shows history, so the title and the clear footer
            // switch to their history form.
            hotWordTitle.setText("搜索记录");
            historyFooter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doClickAction(int resId) {
        switch (resId) {
            case R.id.act_video_search_iv_back:
            case R.id.act_video_search_tv_cancel:
                exitActivity();
                break;
        }
    }

    @Override
    protected void initView() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        backButton = (ImageView) find(R.id.act_video_search_iv_back);
        cancelText = (TextView) find(R.id.act_video_search_tv_cancel);
        searchEdit = (ClearEditText) find(R.id.act_video_search_et_search);
        keywordListView = (ListView) find(R.id.act_video_search_lv_keyword);
        hotWordTitle = (TextView) find(R.id.act_video_search_tv_hotword);
        hintLayout = (LinearLayout) find(R.id.act_video_search_ll_hint);

        initResultList();

        keywordAdapter = new SearchTipAdapter(this, searchHistory);
        keywordListView.setAdapter(keywordAdapter);
        keywordListView.setOnItemClickListener(this);
        // The footer reuses the keyword row layout, with its text view turned into a centred clear
        // button.
        historyFooter = LayoutInflater.from(this).inflate(
                R.layout.adapter_search_tips, null);
        clearHistoryButton = (TextView) historyFooter
                .findViewById(R.id.adapter_search_tips_tv_keyword);
        clearHistoryButton.setText("清除搜索记录");
        clearHistoryButton.setGravity(Gravity.CENTER_HORIZONTAL);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the preference first makes hasSearchHistory false, so the hot-word
                // reply takes the hot-word branch in handleJson.
                prefsHelper.setStringData("searchhistoryrecord ", "");
                searchHistory.clear();
                keywordAdapter.notifyDataSetChanged();
                loadHotWords();
                hotWordTitle.setText("热门搜索");
                historyFooter.setVisibility(View.GONE);
            }
        });
        keywordListView.setDivider(null);
        keywordListView.addFooterView(historyFooter);
        keywordListView.setFooterDividersEnabled(false);

        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Either the keyboard's search action or a hardware search key starts a
                        // search of page 1 with a limit of 30. Returning true consumes the event.
                        if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                                || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))) {
                            String keyWord = searchEdit.getText().toString()
                                    .trim();
                            hintLayout.setVisibility(View.GONE);
                            search(keyWord, 1, 30);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

        click(backButton);
        click(cancelText);

        // 有本地搜索记录则列出，否则请求热门搜索
        if (hasSearchHistory()) {
            hotWordTitle.setText("搜索记录");
            historyFooter.setVisibility(View.VISIBLE);
            handleJson(historyJson, 1, false);
        } else {
            hotWordTitle.setText("热门搜索");
            historyFooter.setVisibility(View.GONE);
            loadHotWords();
        }
    }

    /**
     * 搜索请求
     */
    private void search(String keyword, int page, int limit) {
        // An empty keyword only shows a toast. Otherwise the loading indicator, the history entry
        // and the switch to the result list all happen before the in-progress check. A search made
        // while one is pending is therefore recorded but not sent.
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入搜索内容");
            return;
        }
        showLoading();
        addSearchHistory(keyword);// 添加到本地历史记录
        hintLayout.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);

        if (requestInProgress[0]) {
            return;
        } else {
            requestInProgress[0] = true;
        }

        HttpParams params = new HttpParams();
        params.put("kw", keyword);
        // The page number is sent under pro, alongside limit.
        params.put("pro", page + "");
        params.put("limit", limit + "");

        // 签名
        HttpParams customSignRequestParams = HttpHelper.customSignRequestParamsEC(params);
        LogUtil.e("SEARCH PARAMS : " + customSignRequestParams);
        HttpHelper.postCustomFixedParams(app.urlConfig.getVideoSearch(), customSignRequestParams, 0,
                this);
    }

    private void initResultList() {
        resultListView = (JKYRefreshListView) find(R.id.act_video_search_lv_result);
        // search only ever asks for page 1, so pull-to-refresh is off here. resultList is handed
        // to the adapter once and refilled in place by handleJson.
        resultListView.setPullToRefreshEnable(false);
        resultAdapter = new VideoItemAdapter(this, imageLoader, "-2");
        resultAdapter.setData(resultList);
        resultListView.setAdapter(resultAdapter);
    }

    /**
     * 加载热点搜索
     */
    private void loadHotWords() {
        // Skips the request while a hot-word request is pending. handleJson also reads this flag
        // to drop a hot-word reply once history exists.
        if (requestInProgress[1]) {
            return;
        } else {
            requestInProgress[1] = true;
        }
        HttpParams params = new HttpParams();

        // 签名
        HttpParams customSignRequestParams = HttpHelper.customSignRequestParamsEC(params);
        HttpHelper.postCustomFixedParams(app.urlConfig.getVideoSearchHotWord(), customSignRequestParams, 1,
                this);
    }

    private boolean hasSearchHistory() {
        // Reads the preference on every call, so it reflects the latest save or clear. Any
        // non-empty string counts as history, even one that fails to parse.
        if (!TextUtils
                .isEmpty(prefsHelper.getStringData("searchhistoryrecord ", ""))) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_video_search_layout);
        initListener();
    }

    @Override
    public void handleJson(String json, int which, boolean isCache) {
        super.handleJson(json, which, isCache);
        switch (which) {
            case 0:
                LogUtil.json("RESULT JSON " + json);
                try {
                    // 更新UI
                    JSONObject resultJson = JSONObject.parseObject(json);
                    // The list is cleared and refilled in place, so the object handed to the
                    // adapter in initResultList stays the same. An empty result gives the
                    // no-results toast, and a parsing failure gives the retry toast.
                    resultList.clear();
                    resultList.addAll(JSONArray.parseArray(resultJson.getString("list"), VideoDetail.class));
                    resultAdapter.notifyDataSetChanged();
                    resultListView.setSelection(0); // 首行
                    if (resultList.size() <= 0) {
                        showToast("搜索无结果，请重新输入");
                    }
                } catch (Exception e) {
                    showToast("搜索无结果，请重试");
                }
                break;
            case 1:
                // A hot-word reply (request 1 still in progress) that comes after a search has saved
                // history is dropped: the list already shows that history.
                if (requestInProgress[1] && hasSearchHistory()) {
                    break;
                }
                // 解析保存的搜索历史记录
                if (hasSearchHistory()) {
                    try {
                        searchHistory.addAll(JSONArray.parseArray(json, SearchTipInfo.class));
                        keywordAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        clearHistoryButton.performClick();
                        LogUtil.e("历史记录数据有误，执行清楚历史记录数据");
                    }
                } else {
                    // 后台返回的热搜数据
                    try {
                        // Without history, the text is the server reply, read with org.json. Its
                        // list is an array of plain strings, and each string is wrapped in a
                        // SearchTipInfo and appended to searchHistory.
                        org.json.JSONArray jsonArray = new org.json.JSONObject(json).getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SearchTipInfo searchTipInfo = new SearchTipInfo(
                                    jsonArray.getString(i));
                            searchHistory.add(searchTipInfo);
                        }
                        keywordAdapter.notifyDataSetChanged();
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 将历史记录数据内容填充到搜索输入框，填充到最后
        searchEdit.setText(searchHistory.get(position).getSearchTip());
        searchEdit.setSelection(searchHistory.get(position).getSearchTip()
                .length());

        // Tapping a saved keyword does not move it to the top, since addSearchHistory returns
        // early on a duplicate. Tapping a hot word while nothing is saved replaces the hot words
        // with that one keyword.
        String keyWord = searchEdit.getText().toString().trim();
        hintLayout.setVisibility(View.GONE);
        search(keyWord, 1, 30);
    }
}
