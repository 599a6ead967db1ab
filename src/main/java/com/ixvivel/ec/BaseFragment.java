/*
 * Builds the shared screen frame for fragments: a title bar, a content area, and views for errors,
 * hints and upload status that are inflated only when first needed. onCreateView inflates the
 * frame, then calls initParams, wires the title bar and calls initViews, in that order, so
 * subclasses can use dataLayout from initViews onward. Network callbacks arrive through
 * ResponseListener and ViewCallback and are passed to ResponseHelper, while onBefore and onAfter
 * track busy request codes and close the loading dialog. A broadcast receiver and onCreateView
 * both read app.uploadStatusMessage to show or hide the upload-status strip. Title and other
 * clicks go to doClickAction.
 */
package com.ixvivel.ec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.ec.net.result.ResponseHelper;
import com.ixvivel.ec.net.result.ViewCallback;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.ec.view.LoadingDialog;
import com.ixvivel.jkyimage.display.ImageDisplay;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.supertoast.SuperToast;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements ResponseListener, View.OnClickListener, ViewCallback {

	protected Activity activity;
	/** 界面数据展示结构的根布局 */
	protected View rootView, baseLayout;
	protected ViewGroup titleLayout, dataLayout;
	protected ImageView titleLeftIcon, titleRightIcon;
	protected TextView titleRightText, titleText;
	protected LayoutInflater layoutInflater;
	protected ECApplication app;
	protected ImageDisplay imageLoader;

	protected int pageSize = 20;
	protected SharedPrefsHelper prefsHelper;

	protected ViewGroup contentView;

	protected ViewGroup hintView;
	protected TextView hintText;
	protected ViewStub netErrorStub;
	protected ViewStub hintStub;
	protected ViewGroup netErrorView;
	protected TextView netErrorText;
	protected TextView netErrorButton;// 重新加载

	// 上传中浮动view
	protected ViewStub suspendStub;
	protected ViewGroup suspendView;
	protected TextView suspendText;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with no parent, so the fragment manager attaches the returned
		// rootView itself.
		rootView = inflater.inflate(R.layout.act_base_layout, null);
		baseLayout = rootView.findViewById(R.id.base_layout);

		prefsHelper = SharedPrefsHelper.make(activity);

		// 获取全局对象
		app = (ECApplication) activity.getApplication();
		imageLoader = app.imageLoader;

		// 初始化各属性
		initParams();

		// 初始化标题
		initTitleBar();
		initViews();

		// 注册广播
		getActivity().registerReceiver(uploadStatusReceiver, new IntentFilter("com.ixvivel.xhtupload_video_status_changed"));
		// The same show-or-hide rule as the receiver, applied once so a new view matches the
		// current upload state. showSuspendView must run first because suspendView and suspendText
		// stay null until the stub is inflated.
		if (!TextUtils.isEmpty(app.uploadStatusMessage)) {
			showSuspendView();
			suspendView.setVisibility(View.VISIBLE);
			suspendText.setText(app.uploadStatusMessage);
		} else {
			if (suspendView != null) {
				suspendView.setVisibility(View.GONE);
			}
		}
		return rootView;
	}

	private void initTitleBar() {
		titleLayout = (ViewGroup) rootView.findViewById(R.id.base_title_layout);
		titleText = (TextView) titleLayout.findViewById(R.id.title_tv_text);
		titleLeftIcon = (ImageView) titleLayout.findViewById(R.id.title_iv_left);
		titleRightText = (TextView) titleLayout.findViewById(R.id.title_tv_right);
		titleRightIcon = (ImageView) titleLayout.findViewById(R.id.title_iv_right);

		dataLayout = (ViewGroup) rootView.findViewById(R.id.base_data);
		hintStub = (ViewStub) rootView.findViewById(R.id.base_hint);
		netErrorStub = (ViewStub) rootView.findViewById(R.id.base_net_error);
		suspendStub = (ViewStub) rootView.findViewById(R.id.base_suspend_line);
		// A recreated view brings new stubs, so the views inflated from the old ones are dropped.
		hintView = null;
		netErrorView = null;
		suspendView = null;

		// 设置标题点击事件
		titleLayout.findViewById(R.id.title_layout_left).setOnClickListener(this);
		titleLayout.findViewById(R.id.title_layout_right).setOnClickListener(this);
		titleLayout.findViewById(R.id.title_layout_text).setOnClickListener(this);

		// 设置左右按钮的点击事件
		titleLeftIcon.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		titleRightIcon.setOnClickListener(this);

		// layoutInflater is set here, so setContentLayout cannot work until initTitleBar has run.
		layoutInflater = LayoutInflater.from(activity);
	}

	/**
	 * 1.初始化全局变量 2. 初始化界面变量 3. 请求数据
	 */
	protected abstract void initParams();

	protected abstract void initViews();

	protected abstract void loadData();

	/**
	 * 点击相关事件的处理
	 */
	@Override
	public void doClickAction(int id) {
	}

	@Override
	public void showStateLoading() {
	}

	/**
	 * Shows the error view with its retry button. Tapping the button goes through onClick to
	 * doClickAction with the button's own id.
	 */
	@Override
	public void showStateError() {
		showErrorView();
		netErrorButton.setVisibility(View.VISIBLE);
		netErrorText.setText("网络连接失败");
	}

	@Override
	public void showStateEmpty() {
		// Must come first: netErrorText and netErrorButton exist only after showNetErrorView has
		// inflated the stub.
		showErrorView();
		netErrorButton.setVisibility(View.GONE);
		netErrorText.setText("Σ( ° △ °|||)\n暂无数据");
	}

	/**
	 * Swaps the content area out for the error view. showDataView does the reverse.
	 */
	protected void showErrorView() {
		showNetErrorView();

		if (dataLayout != null) {
			dataLayout.setVisibility(View.GONE);
		}
		if (netErrorView != null) {
			netErrorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showStateHint(String message) {
	}

	protected void showNetErrorToast() {
		showToastIcon("网络错误，请稍后重试");
	}

	@Override
	public void showStateContentView() {

	}

	@Override
	public void handleJson(String jsonString, int code, boolean isCache) {
		// Pages take their server data in showDataView. Needs onCreateView to have run, because
		// dataLayout is null before then.
		showDataView(jsonString, code);
	}

	protected void exitFragment() {
	}

	/**
	 * Undoes showErrorView and the hint. hintText is checked for null because the hint view exists
	 * only after showHintView.
	 */
	protected void showDataView(String result, int requestCode) {
		dataLayout.setVisibility(View.VISIBLE);
		if (netErrorView != null) {
			netErrorView.setVisibility(View.GONE);
		}
		if (hintText != null && hintText.getVisibility() == View.VISIBLE) {
			hintText.setVisibility(View.GONE);
		}
	}

	protected void setContentLayout(int resid) {
		// Replaces any previous content. Needs dataLayout and layoutInflater, which initTitleBar sets,
		// so call it from initViews or later.
		dataLayout.removeAllViews();
		// The view is inflated with no parent, so its root layout params are dropped and replaced
		// by the MATCH_PARENT ones on the next line.
		contentView = (ViewGroup) layoutInflater.inflate(resid, null);
		dataLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Network results and cached results go to the same helper, marked by the last argument: false
	 * here, true in onCacheSuccess.
	 */
	@Override
	public void onSuccess(String result, int tag) {
		ResponseHelper.success(result, tag, this, false);
	}

	@Override
	public void onCacheError(Call call, Exception e, int tag) {
	}

	@Override
	public void onCacheSuccess(String result, Call call, int tag) {
		ResponseHelper.success(result, tag, this, true);
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception e, int tag) {
		ResponseHelper.error(activity, response, e);
	}

	@Override
	public void handleBaseJsonException(int tag) {
		showToastIcon("网络错误，请稍后重试");
	}

	/**
	 * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
	 * the result is assigned.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T find(int id) {
		return (T) rootView.findViewById(id);
	}

	@Override
	public <T extends View> T find(View view, int id) {
		return (T) view.findViewById(id);
	}

	/**
	 * findViewById returns null for an id that is not under rootView, so this throws
	 * NullPointerException in that case.
	 */
	@Override
	public void click(int id) {
		rootView.findViewById(id).setOnClickListener(this);
	}

	@Override
	public void click(View view) {
		view.setOnClickListener(this);
	}

	@Override
	public void click(View view, int id) {
		view.findViewById(id).setOnClickListener(this);
	}

	/**
	 * 各种控件的点击时间处理
	 */
	@Override
	public void onClick(View v) {
		// Taps on a title container are given the id of the control inside it, so subclasses
		// handle one id per button. For example, a tap on the right container while titleRightText
		// is visible reaches doClickAction as R.id.title_tv_right, and as R.id.title_iv_right
		// otherwise.
		int id = v.getId();
		if (id == R.id.title_layout_left) {
			id = R.id.title_iv_left;
		} else if (id == R.id.title_layout_right) {
			if (titleRightText.getVisibility() == View.VISIBLE) {
				id = R.id.title_tv_right;
			} else {
				id = R.id.title_iv_right;
			}
		}
		doClickAction(id);
	}

	@Override
	public boolean disableListener() {
		// True once the host is gone, finishing or detached. Callers use it to skip UI work for
		// late responses.
		return (activity == null || activity.isFinishing() || isDetached());
	}

	@Override
	public void handleResult400(String msg, int requestCode) {
		ToastUtil.showToastLong(app, msg);
	}

	// ===============toast===============
	@Override
	public void showToast(int resId) {
		ToastUtil.showToastShort(app, resId);
	}

	@Override
	public void showToast(String msgStr) {
		ToastUtil.showToastShort(app, msgStr);
	}

	@Override
	public void showToastIcon(String msgStr) {
		ToastUtil.showToastIconShort(app, msgStr, SuperToast.IconPosition.TOP, R.drawable.toast_icon_dark_info);
	}

	/***
	 * 打开上传管理
	 */
	protected void openUploadManager() {
		PageNavigator.toMVUploadManage(getActivity(), null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering, for example when the receiver is not registered, is
		// caught and ignored, so the cleanup below still runs.
		try {
			getActivity().unregisterReceiver(uploadStatusReceiver);
		} catch (Exception e) {
		}
		// Cancels HTTP requests tagged with this fragment, then closes any loading dialog that is
		// still open.
		HttpHelper.getInstance().cancelTag(this);
		dismissLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name is the runtime subclass's simple name, so each screen is reported on its
		// own. It pairs with the onPageEnd call in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	/**
	 * BroadcastReceiver 广播接收记
	 */
	private BroadcastReceiver uploadStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the message that app holds. A non-empty message shows the strip with that
			// text, and an empty one hides the strip if it was ever inflated.
			if (!TextUtils.isEmpty(app.uploadStatusMessage)) {
				showSuspendView();
				suspendView.setVisibility(View.VISIBLE);
				suspendText.setText(app.uploadStatusMessage);
			} else {
				if (suspendView != null) {
					suspendView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * A ViewStub can be inflated only once, so the null check makes this safe to call repeatedly.
	 * Tapping the strip text opens the upload manager.
	 */
	protected void showSuspendView() {
		if (suspendView == null) {
			suspendView = (ViewGroup) suspendStub.inflate();
			suspendText = (TextView) suspendView.findViewById(R.id.page_tv_suspend_text);
			suspendText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openUploadManager();
				}
			});
		}
	}

	/**
	 * Inflates the error view once and caches its text and button. The button sends clicks to this
	 * fragment's onClick.
	 */
	protected void showNetErrorView() {
		if (netErrorView == null) {
			netErrorView = (ViewGroup) netErrorStub.inflate();
			netErrorText = (TextView) netErrorView.findViewById(R.id.view_neterror_tv_text);
			netErrorButton = (TextView) netErrorView.findViewById(R.id.view_neterror_tv_btn);
			netErrorButton.setOnClickListener(this);
		}
	}

	/**
	 * Inflates the hint view once. Taps on hintText go to onClick.
	 */
	protected void showHintView() {
		if (hintView == null) {
			hintView = (ViewGroup) hintStub.inflate();
			hintText = (TextView) hintView.findViewById(R.id.page_tv_hint);
			hintText.setOnClickListener(this);
		}
	}

	/**
	 * ================onresponce和onbefore
	 */

	private LoadingDialog loadingDialog;
	/**
	 * One busy flag per request code, with ten slots, so request codes must be 0 to 9. Any other
	 * code throws ArrayIndexOutOfBoundsException in onBefore or onAfter.
	 */
	protected boolean[] requestInProgress = new boolean[] { false, false, false, false, false, false, false, false, false, false };

	@Override
	public void showLoading() {
		// A single dialog is created the first time and reused after that. It is not shown while
		// the activity is finishing, because its window is going away.
		if (activity == null) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
		}
		if (!activity.isFinishing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void dismissLoading() {
		// Dismisses only a dialog that is showing, so it is safe to call from onAfter and
		// onDestroy in any order.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onBefore(BaseRequest request, int requestCode) {
		requestInProgress[requestCode] = true;
	}

	@Override
	public void onAfter(String result, Exception e, int requestCode) {
		// Any finished request closes the shared dialog. With two overlapping requests, the dialog
		// closes when the first one ends, while the second still has its flag set.
		dismissLoading();
		requestInProgress[requestCode] = false;
	}

	@Override
	public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int requestCode) {
	}
}
