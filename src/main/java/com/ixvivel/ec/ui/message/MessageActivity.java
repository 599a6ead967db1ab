/*
 * Lists the stored push messages of one category for the current user, read from the local
 * MessageStore rather than the network. It starts with 10 messages and scrolls to the end, and
 * each pull-down raises the count by 10 and queries the whole window again. A broadcast makes it
 * reload with the current count after a short delay through the handler. Tapping a message that is
 * neither image nor text opens its link in the in-app web page.
 */
package com.ixvivel.ec.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.adapter.message.MessageAdapter;
import com.ixvivel.ec.message.MessageStore;
import com.ixvivel.ec.model.PushMessage;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.libs.views.jkyrefresh.XHTRefreshHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：消息列表
 */

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener {

    private JKYRefreshListView listView;
    /**
     * Number of messages asked for; it starts at 10 and grows by 10 on each pull.
     */
    private int pageSize = 10;
    /**
     * Handed to the adapter in initData; later reloads clear and refill this same list instead of
     * replacing it, so it stays the object given to the adapter.
     */
    private List<PushMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private String titleName;
    private String category;
    /**
     * Row count before a pull, used to keep the view near the rows that were already shown.
     */
    private int lastCount;

    @Override
    protected void initData() {
        titleName = getIntent().getStringExtra("titleName");
        category = getIntent().getStringExtra("category");
        // Queries with the user's uid, the current time in milliseconds as a string, "10" and the
        // category; the literal matches pageSize's starting value.
        messages = MessageStore.getInstance(getApplicationContext()).
                selectCategoryList(app.userInfo.getUid(), String.valueOf(System.currentTimeMillis()), "10", category);
        adapter = new MessageAdapter(this, messages, app.imageLoader);
    }

    @Override
    protected void initView() {
        if (TextUtils.isEmpty(titleName)) {
            titleText.setText("消息");
        } else {
            titleText.setText(titleName);
        }
        titleRightIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListener() {
        // initData must have run before this, since the adapter and message list it creates are
        // used here.
        listView = (JKYRefreshListView)find(R.id.view_listview_jkyrefresh);
        ((XHTRefreshHeader)listView.getHeadView()).setRefreshTipsText("下拉加载","松开加载","正在加载", "加载完成");
        listView.setPullToRefreshEnable(true);
        listView.setPullableViewListener(this);
        listView.setAdapter(adapter);
        // With no messages, the hint "暂无消息" is shown in place of the data layout; the handler
        // reverses this once messages arrive.
        if (messages.size() <= 0) {
            showHintView();
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("暂无消息");
            dataLayout.setVisibility(View.GONE);
        }
        // A position at the row count puts the list at its end.
        listView.setSelection(messages.size());
        listView.setOnItemClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_message_layout);
        initListener();
        // The receiver is registered here and unregistered in onDestroy.
        registerReceiver(refreshReceiver, new IntentFilter("intent_action_refresh_news_com.ixvivel.xht"));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 第0项为下拉刷新头部
        if (position == 0) {
            return;
        }

        // position-1 steps past the header. Only messages whose type is neither image nor text,
        // and whose link is not empty, open a web page.
        if (!"image".equals(messages.get(position-1).getType()) && !"text".equals(messages.get(position-1).getType())) {
            if (!TextUtils.isEmpty(messages.get(position-1).getLink())) {
                PageNavigator.toAppWebActivity(this, messages.get(position-1).getLink(), "");
            }
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The reload runs 500 ms later on the handler, as message 0.
            handler.sendEmptyMessageDelayed(0, 500);
        }

    } ;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                messages.clear();
                // Reloads with the current pageSize, so rows gained by earlier pulls are kept.
                messages.addAll(MessageStore.getInstance(getApplicationContext()).selectCategoryList(app.userInfo.getUid(), String.valueOf(System.currentTimeMillis()), String.valueOf(pageSize), category));
                adapter.notifyDataSetChanged();
                listView.setSelection(messages.size());
                if (hintText != null) {
                    if (messages.size() > 0) {
                        hintText.setVisibility(View.GONE);
                        hintText.setText("暂无消息");
                        dataLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

    };

    @Override
    public void onRefresh() {
        // E.g. with 10 rows, pageSize becomes 20; if the query then returns 20 rows, the selection
        // moves to 20 - 10 = 10, leaving the rows that came with the larger window above the view.
        pageSize += 10;
        lastCount = messages.size();
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                messages.clear();
                messages.addAll(MessageStore.getInstance(getApplicationContext()).selectCategoryList(app.userInfo.getUid(),
                        String.valueOf(System.currentTimeMillis()), String.valueOf(pageSize), category));
                listView.onFinishRefresh();
                adapter.notifyDataSetChanged();
                listView.setSelection(messages.size() - lastCount);
            }
        }, 500);
    }

    @Override
    public void onLoadMore() { }
}
