/*
 * Shows the current user's stored push messages from MessageStore in a pull-to-refresh list,
 * oldest at the top and newest at the bottom. loadData binds the adapter that initParams creates,
 * so initParams must run before loadData. A broadcast with a fixed action reloads the list 500 ms
 * later through refreshHandler. Pulling down raises the page size by 10 and reloads, so older
 * messages appear. The static visible flag follows hide, pause and resume.
 */
package com.ixvivel.ec.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixvivel.ec.BaseFragment;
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

@SuppressLint("ValidFragment")
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullableViewListener
{

	private String title;

	private MessageAdapter adapter;

	private JKYRefreshListView listView;

	/**
	 * Number of rows asked for on each reload. It starts at 10 and grows by 10 per pull, so after
	 * two pulls a reload asks for the 30 newest messages.
	 */
	private int messageLimit = 10;

	/**
	 * Reloads clear and refill this list in place rather than assigning a new one. The adapter
	 * built in initParams is constructed from this object.
	 */
	private List<PushMessage> messages = new ArrayList<PushMessage>();

	/**
	 * List size just before a pull. It is used afterwards to work out which row to scroll to.
	 */
	private int previousCount;

	public MessageFragment()
	{
		super();
	}

	public MessageFragment(String title)
	{
		super();
		this.title = title;
	}

	@Override
	protected void initViews()
	{
		// A fragment built with the no-argument constructor has a null title, so it falls back to
		// the default heading.
		if(TextUtils.isEmpty(title))
		{
			titleText.setText("消息");
		}
		else
		{
			titleText.setText(title);
		}

		titleLeftIcon.setVisibility(View.INVISIBLE);
		titleRightIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void loadData()
	{
		listView = (JKYRefreshListView) find(R.id.view_listview_jkyrefresh);
		XHTRefreshHeader headerView = (XHTRefreshHeader) listView.getHeadView();
		headerView.setRefreshTipsText("下拉加载", "松开加载", "正在加载", "加载完成");
		listView.setPullToRefreshEnable(true);
		listView.setPullableViewListener(this);
		listView.setAdapter(adapter);
		// Starts in the empty state with the hint shown and the data hidden. refreshHandler
		// switches back once a reload returns at least one message.
		if(messages.size() <= 0)
		{
			
			showHintView();
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("暂无消息");
			dataLayout.setVisibility(View.GONE);
		}
		// Position 0 is the header, so message i sits at position i + 1. Selecting messages.size()
		// lands on the last, newest message: with 10 messages that is position 10.
		listView.setSelection(messages.size());
		listView.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The shared visibility flag is set from the fragment's current hidden state each time the
		// view is built.
		visible = !isHidden();

		setContentLayout(R.layout.act_message_layout);

		loadData();

		// Registered on each view creation. onDestroy unregisters it.
		activity.registerReceiver(refreshReceiver, new IntentFilter("intent_action_refresh_news_com.ixvivel.xht"));
		
		return rootView;
	}

	@Override
	protected void initParams()
	{
		// The two-argument select always asks for "10" rows, which matches messageLimit's starting
		// value. Passing the current time in milliseconds as the serverid bound means every stored
		// message whose serverid compares lower than it can match.
		messages = MessageStore.getInstance(activity.getApplicationContext()).select(app.userInfo.getUid(), String.valueOf(System.currentTimeMillis()));
		adapter = new MessageAdapter(activity, messages, app.imageLoader);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		visible = false;
		
		if(refreshReceiver != null)
		{
			activity.unregisterReceiver(refreshReceiver);
		}
	}

	/**
	 * True when the fragment was visible at pause. onResume uses it to restore the visible state.
	 */
	private boolean resumePending;

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		visible = !hidden;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		// position 0 is the pull-to-refresh header
		if(position == 0)
			return;
		
		// Rows map to messages[position - 1] because of the header. Messages of type image or
		// text, and messages without a link, do not open a page.
		if("image".equals(messages.get(position - 1).getType()) || "text".equals(messages.get(position - 1).getType()) || TextUtils.isEmpty(messages.get(position - 1).getLink())) 
			return;
		
		PageNavigator.toAppWebActivity(activity, messages.get(position - 1).getLink(), "");
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// A visible fragment is marked hidden on pause and remembered through resumePending. A
		// fragment that was already hidden stays hidden on resume.
		if(visible)
		{
			resumePending = true;
			onHiddenChanged(true);
		}
		else
		{
			resumePending = false;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(resumePending)
		{
			visible = true;
			onHiddenChanged(false);
		}
	}

	/**
	 * Static, so one value is shared by every MessageFragment instance and by any code that reads
	 * it.
	 */
	public static boolean visible;

	/**
	 * Message 0 reloads with the current messageLimit and scrolls to the newest row. The hint is
	 * hidden only when hintText exists and the reload returned at least one message.
	 */
	Handler refreshHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if(msg.what == 0)
			{
				messages.clear();
				messages.addAll(MessageStore.getInstance(activity.getApplicationContext()).select(app.userInfo.getUid(), String.valueOf(System.currentTimeMillis()), String.valueOf(messageLimit)));
				adapter.notifyDataSetChanged();
				listView.setSelection(messages.size());
				if(hintText != null && messages.size() > 0){
					hintText.setVisibility(View.GONE);
					hintText.setText("暂无消息");
					dataLayout.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each broadcast queues its own reload 500 ms later, so several broadcasts in a row
			// cause several reloads.
			refreshHandler.sendEmptyMessageDelayed(0, 500);
		}
	};

	@Override
	public void onRefresh()
	{
		// Example: 10 rows are shown and the limit becomes 20. If 20 rows come back, the selection
		// is 20 - 10 = 10, the last of the newly loaded older messages, just above the previously
		// first one.
		messageLimit += 10;
		previousCount = messages.size();
		listView.postDelayed(new Runnable()
		{
			
			@Override
			public void run() {
				messages.clear();
				messages.addAll(MessageStore.getInstance(activity.getApplicationContext()).select(app.userInfo.getUid(), String.valueOf(System.currentTimeMillis()), String.valueOf(messageLimit)));
				// The pull-to-refresh header is finished before the adapter is told that the data
				// changed.
				listView.onFinishRefresh();
				adapter.notifyDataSetChanged();
				listView.setSelection(messages.size() - previousCount);
			}
		}, 500);
	}

	/**
	 * Only pulling down loads more. Loading at the bottom does nothing.
	 */
	@Override
	public void onLoadMore()
	{
		
	}
}
