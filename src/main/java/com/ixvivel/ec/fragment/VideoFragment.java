/*
 * Hosts the tabbed video page. Tab definitions are read from the "discoveryVideoTab" preference
 * cache so the pager can show at once, then the tabs are requested from the server. A type 0
 * response replaces the tabs, saves the JSON back to the cache and rebuilds the pager and the
 * indicator. Each tab's type picks its page: "list" and "order" get an article list with
 * arguments, "class" gets the channel fragment, and any other type gets a WebFragment that loads
 * the tab's ext value. onPause and onResume report page end and page start to MobclickAgent.
 */
package com.ixvivel.ec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.ec.BaseFragment;
import com.ixvivel.ec.R;
import com.ixvivel.ec.model.data.FileInfo;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.ec.ui.WebFragment;
import com.ixvivel.ec.ui.discovery.VideoArticleFragment;
import com.ixvivel.ec.ui.discovery.VideoChannelFragment;
import com.ixvivel.libs.views.viewpagerindicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class VideoFragment extends BaseFragment
{

	private String title;

	private TabPageIndicator tabIndicator;

	private ViewPager viewPager;

	private VideoPagerAdapter pagerAdapter;

	/**
	 * Starts empty, so the pager shows no pages until the cache or the server supplies tabs. It is
	 * replaced as a whole, never edited in place.
	 */
	private List<FileInfo> tabs = new ArrayList<FileInfo>();

	public VideoFragment()
	{
		super();
	}

	private LinearLayout recordButton;

	public VideoFragment(String title)
	{
		super();
		this.title = title;
	}

	/**
	 * 根据url的文件后缀获取文件的MimeType，无法识别时返回null
	 */
	public static String getMimeType(String url)
	{
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if(extension != null)
		{
			// The lookup uses only the extension in the URL. The file itself is never opened.
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	@Override
	protected void initViews()
	{
		titleLeftIcon.setVisibility(View.GONE);
		titleRightIcon.setImageResource(R.drawable.ic_video_search);
		titleRightIcon.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The search click casts the host context to Activity before it navigates.
				PageNavigator.toVideoSearch((Activity)getContext());
			}
		});
		
		if(TextUtils.isEmpty(title))
		{
			titleText.setText("视频");
		}
		else
		{
			titleText.setText(title);
		}
	}

	@Override
	protected void loadData()
	{
		// An empty string means there is no cached JSON, and tabs stays the empty list.
		String tabsJson = prefsHelper.getStringData("discoveryVideoTab", "");
		if(!TextUtils.isEmpty(tabsJson))
		{
			tabs = JSONArray.parseArray(tabsJson, FileInfo.class);
		}

		tabIndicator = (TabPageIndicator)find(R.id.frag_video_indicator);
		viewPager = (ViewPager)find(R.id.frag_video_viewpager);

		// Uses the child fragment manager because the tab pages are nested inside this fragment.
		pagerAdapter = new VideoPagerAdapter(getChildFragmentManager());

		// Keeps up to 5 pages on each side of the current one alive, so web tabs are not rebuilt
		// when the user swipes back to them.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setTextColor(ContextCompat.getColor(activity, R.color.color_black_333333));
		tabIndicator.setSelectTextColor(ContextCompat.getColor(activity, R.color.app_red));
		tabIndicator.setBgRes(R.drawable.bg_red_tab);
		tabIndicator.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_white_ffffff));
		tabIndicator.setViewPager(viewPager);
		
		recordButton = (LinearLayout)find(R.id.title_layout_right_record);
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				PageNavigator.toVideoRecord(activity, "");
			}
		});

		// The request is always sent, even when the cache already filled the tabs, so the server
		// list replaces the cached one.
		sendRequest4DiscoveryTab();
	}

	@Override
	protected void showDataView(String result, int responseType)
	{
		super.showDataView(result, responseType);

		switch(responseType)
		{
		case 0:
			// Type 0 matches the request code passed in sendRequest4DiscoveryTab. Because
			// getItemPosition returns POSITION_NONE, this notify rebuilds every page from the new
			// tabs.
			tabs = JSONArray.parseArray(result, FileInfo.class);
			prefsHelper.setStringData("discoveryVideoTab", result);
			pagerAdapter.notifyDataSetChanged();
			tabIndicator.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initParams()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		super.onCreateView(inflater, container, savedInstanceState);

		setContentLayout(R.layout.frag_video_parent);

		loadData();

		return rootView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// clear the support Fragment's child fragment manager field
		try
		{
			// The field is looked up by name through reflection. If the lookup or the write fails,
			// the stack trace is printed and detaching carries on.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		}
		catch(NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Photo results come back to the activity; the web page shown on the current tab gets them.
		for(Fragment page : getChildFragmentManager().getFragments())
		{
			// The pager marks only its current page as visible to the user, so only the web page
			// on the shown tab gets the result.
			if(page instanceof WebFragment && page.getUserVisibleHint())
			{
				page.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 查询发现页视频tab
	 */
	public void sendRequest4DiscoveryTab()
	{
		// Slot 0 is the flag for request type 0. While it is true, further calls return at once,
		// so only one tab request is pending at a time.
		if(requestInProgress[0])
			return;
		// The loading view is shown only when no cached tabs are available to display.
		if(tabs == null || tabs.size() == 0)
		{
			showLoading();
		}
		requestInProgress[0] = true;
		// The empty parameter set is signed before posting, and 0 is passed as the response type
		// that showDataView switches on.
		HttpParams params = HttpHelper.customSignRequestParamsEC(new HttpParams());
		HttpHelper.postCustomFixedParams(app.urlConfig.getDiscoveryTabs(), params, 0, this);
	}

	class VideoPagerAdapter extends FragmentStatePagerAdapter
	{

		public VideoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
		Fragment fragment = null;
			switch(tabs.get(position).getType())
			{
			// "list" and "order" share the article fragment. Its arguments carry the tab's type,
			// its ext as the category id and its name as the class label.
			case "list": //列表
			case "order":
				fragment = new VideoArticleFragment();
				Bundle bundle = new Bundle();
				bundle.putString("VideoType", tabs.get(position).getType());
				bundle.putString("VideoCid", tabs.get(position).getExt());
				bundle.putString("VideoClass", tabs.get(position).getName());
				fragment.setArguments(bundle);
				break;
			case "class": //分类
				fragment = new VideoChannelFragment();
				break;
			default: //网页
				fragment = new WebFragment();
				// Any type other than "list", "order" or "class" becomes a web page built from the
				// tab's ext value.
				fragment = WebFragment.newInstance(tabs.get(position).getExt(), "");
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return tabs.get(position).getName();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Returning POSITION_NONE for every page makes notifyDataSetChanged discard the pages
			// built from cached tabs and create new ones.
			return POSITION_NONE;
		}

		@Override
		public int getCount()
		{
			return tabs.size();
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Page start and page end are keyed by the class's simple name, so the two calls pair up.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
}
