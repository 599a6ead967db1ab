package com.ixvivel.ec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.cache.model.ApiResponse;
import com.ixvivel.dialog.DialogUtils;
import com.ixvivel.ec.BaseFragment;
import com.ixvivel.ec.R;
import com.ixvivel.ec.model.ParamItem;
import com.ixvivel.ec.model.VersionInfo;
import com.ixvivel.ec.bean.ChatInfo;
import com.ixvivel.ec.filter.ImageFilterConfig;
import com.ixvivel.ec.support.ShareDialog;
import com.ixvivel.ec.support.WechatPay;
import com.ixvivel.ec.support.alipay.AlipayManager;
import com.ixvivel.ec.support.alipay.PayResult;
import com.ixvivel.libs.crypto.DesCipher;
import com.ixvivel.libs.photos.PhotoDialogs;
import com.ixvivel.libs.photos.PhotoPicker;
import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.share.callback.ShareCallback;
import com.ixvivel.libs.share.wechat.WeChatShareHelper;
import com.ixvivel.libs.util.AnimUtils;
import com.ixvivel.libs.util.AppUtils;
import com.ixvivel.libs.util.ChannelUtils;
import com.ixvivel.libs.util.DeviceUtils;
import com.ixvivel.libs.util.FileHelper;
import com.ixvivel.libs.util.FileUtils;
import com.ixvivel.libs.util.ImageBigDialog;
import com.ixvivel.libs.util.ImageUtils;
import com.ixvivel.libs.util.InputUtils;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.NetworkUtils;
import com.ixvivel.libs.util.RecordUtils;
import com.ixvivel.libs.util.ScreenUtils;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.util.VersionUtils;
import com.ixvivel.libs.views.pullableview.PullToRefreshLayout;
import com.ixvivel.libs.views.pullableview.PullableWebView;
import com.ixvivel.step.core.StepCounter;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The lint suppression covers the constructor that takes tabName. newInstance also stores the name
 * in the arguments, so initParams can restore it when the system recreates the fragment through
 * the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class WebFragment extends BaseFragment {

	private PullToRefreshLayout refreshLayout;
	private PullableWebView webView;
	private LinearLayout errorLayout;
	private View progressView;

	/**
	 * Shown in the title bar and compared with the names carried by refresh_tab calls and by
	 * refreshTabReceiver broadcasts. initParams overwrites it from the arguments.
	 */
	private String tabName;
	/**
	 * Loaded exactly once, in onCreateView, after loadData has configured the WebView.
	 */
	private String linkUrl;
	private MyWebChromeClient chromeClient;

	private String shareQuery;
	private boolean goingBack;
	/**
	 * Set just before a dialog is dismissed on purpose (a picker button or the review send
	 * button). The matching dismiss listener then does not treat the dismissal as a cancel. Every
	 * dismiss listener resets it to false.
	 */
	private boolean pickingPicture;

	private Dialog pictureDialog;
	/**
	 * Non-empty only in native upload mode, which nativeUploadImage starts. onActivityResult
	 * checks whether it is empty to decide between answering the WebView file chooser and running
	 * the upload queue. It is cleared when the queue finishes or the picker dialog is cancelled.
	 */
	private String uploadUrl;
	/**
	 * When empty, the md5 check is skipped and every image goes straight to the stream upload.
	 */
	private String checkUrl;
	/**
	 * A crop is offered only when the limit is 1 and both sizes are positive.
	 */
	private int cropWidth, cropHeight;
	/**
	 * Maximum number of pictures passed to the picker. A value of 1 also turns off multi-select.
	 */
	private int pictureLimit;

	/**
	 * Local image paths still waiting to be sent. The head element is the one currently being
	 * checked or uploaded.
	 */
	private ArrayList<String> pendingPaths;
	/**
	 * One JSON fragment per finished image, later joined into an array literal for
	 * callbackUploadImage.
	 */
	private ArrayList<String> uploadedResults;

	private WebFragment.WebPageClient webViewClient;
	/**
	 * Screen width in pixels, used to scale the progress bar. For example, a width of 1080 at 45%
	 * progress gives 486 px.
	 */
	private int webViewWidth;
	private Tencent tencent;
	/**
	 * Set only by the WeChat pay messages. It is echoed to the page in every pay result callback,
	 * including the Alipay ones in payHandler.
	 */
	private String tradeNo;
	private ProgressDialog progressDialog;
	/**
	 * Keeps wechatPayReceiver registered at most once, however many payments the page starts.
	 */
	private boolean wechatPayRegistered;

	/**
	 * 0 means no action, 1 means share and 2 means search. handleCustomUrl sets it and
	 * doClickAction reads it for the right title icon.
	 */
	private int rightButtonMode;
	private LinearLayout recordLayout;
	private String recordTag;
	/**
	 * Set by onReceivedError and by the load timeout, cleared in onPageStart. While true,
	 * onProgressChanged will not reveal the WebView again.
	 */
	private boolean loadFailed;
	private String currentUrl;
	/**
	 * Rebuilt in initCookies. The same list also gates which pages may open native activities by
	 * class name, in MSG_NATIVE_ACTIVITY and specified_action.
	 */
	private ArrayList<String> domains = new ArrayList<>();// 写 cookie 的域名：app 自己的页面
	/**
	 * Id sent with the share callback request, cleared once that request succeeds or fails.
	 */
	private String shareId;
	/**
	 * Chooses what happens after a successful share: post to the server, call share_success on the
	 * page, both, or neither (see shareCallback).
	 */
	private String callbackType;

	/**
	 * Name of the page function passed as the first argument of callbackUploadImage and
	 * callbackEditText. Both features share this field, so the most recent caller wins.
	 */
	private String callbackName;

	/**
	 * When true, the send button leaves the review dialog open until the page answers through
	 * receiptEditText.
	 */
	private boolean receiptEnabled;
	private Dialog reviewDialog;
	private View reviewView;
	private TextView reviewTitle;
	private EditText reviewEdit;

	private PopupWindow redPacketPopup;
	private View redPacketView;
	private TextView redPacketText;

	/**
	 * saveImage downloads into this folder and then asks the media scanner to index the new file.
	 */
	private static final String dcimPath = Environment.getExternalStorageDirectory() + "/DCIM";
	private String contentType;
	/**
	 * Request code for the generic file chooser. It must differ from the PhotoPicker request codes
	 * handled in onActivityResult.
	 */
	private final int fileChooserRequestCode = 2201;

	/**
	 * Holds the resized image handed to the WebView chooser and the temporary file hashed for the
	 * md5 check. Both file names are fixed, so each new pick overwrites the previous file.
	 */
	public final String uploadCacheDir = Environment.getExternalStorageDirectory().toString() + "/jky/webusecamora";
	final String protocolPrefix = "jkyprotocol://";
	/**
	 * The values only need to be distinct, because jsHandler compares msg.what against them one by
	 * one.
	 */
	private final int MSG_GO_BACK = 1, MSG_COPY_TEXT = 2, MSG_SHARE_DIALOG = 3, MSG_SHARE = 4, MSG_NATIVE_ACTIVITY = 5,
			MSG_IMG_TO_BIG = 6, MSG_LOGIN = 7, MSG_LOGOUT = 8, MSG_TAB_POS = 9, MSG_OPEN_QQ = 10, MSG_OPEN_QQ_GROUP = 11,
			MSG_REFRESH = 12, MSG_CHECK_WECHAT_PAY = 13,
			MSG_PAY_ALIPAY = 20, MSG_PAY_WECHAT = 21, MSG_PAY_WECHAT_UNIFY = 221,
			MSG_OPEN_XN_CHAT = 23, MSG_SHOW_SOURCE = 24, MSG_IMAGE_SAVE = 25, MSG_REFRESH_TAB = 26,
			MSG_UPLOAD_IMAGE = 180, MSG_SHOW_EDIT_TEXT = 181, MSG_RECEIPT_EDIT_TEXT = 182, MSG_PEDOMETER = 183;

	/**
	 * Used when the system recreates the fragment; tabName then comes only from the arguments.
	 */
	public WebFragment(){

	}

	public WebFragment(String tabName){
		this.tabName = tabName;
	}

	/**
	 * Both values are stored in the arguments Bundle under "link" and "title", which initParams
	 * reads back.
	 */
	public static Fragment newInstance(String linkUrl, String tabName){
		WebFragment frag = new WebFragment(tabName);
		Bundle args = new Bundle();
		args.putString("link", linkUrl);
		args.putString("title", tabName);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * An empty tab name hides the whole title bar. The side icons start invisible and appear only
	 * when a page sends one of the show_* protocol URLs.
	 */
	@Override
	protected void initViews() {
		if(TextUtils.isEmpty(tabName)){
			titleLayout.setVisibility(View.GONE);
		} else{
			titleText.setText(tabName);
		}
		titleLeftIcon.setVisibility(View.INVISIBLE);
		titleRightIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initParams() {
		// Requires the arguments that newInstance sets.
		Bundle args = getArguments();
		linkUrl = args.getString("link");
		tabName = args.getString("title");
	}

	/**
	 * Finds the views and wires pull-to-refresh so that a pull reloads the current page; load-more
	 * does nothing. It ends with initWebSettings, so settings, cookies and clients exist before
	 * onCreateView calls loadUrl.
	 */
	@Override
	protected void loadData() {
		webView = (PullableWebView) find(R.id.activity_main_webview);
		progressView = find(R.id.activity_main_webview_tv_progress);
		errorLayout = (LinearLayout)find(R.id.act_webview_error);
		click(R.id.act_webview_error_btn);

		recordLayout = (LinearLayout) find(R.id.title_layout_right_record);
		recordLayout.setOnClickListener(this);

		refreshLayout = (PullToRefreshLayout) find(R.id.act_webview_refresh_view);
		webViewWidth = ScreenUtils.getInstance(getActivity()).width;
		webView.setLoad(false);
		webView.setRefresh(false);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				webView.reload();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

			}
		});

		initWebSettings();
	}

	/**
	 * Order matters here. Settings come first, then the user agent, cookies, the two clients, the
	 * download listener, and finally the "jkyjs" bridge that the pages and the injected audio
	 * probe call.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void initWebSettings(){
		WebSettings webSetting = webView.getSettings();

		webSetting.setJavaScriptEnabled(true);

		webSetting.setAllowFileAccess(true);

		webSetting.setUseWideViewPort(true);

		webSetting.setLoadWithOverviewMode(true);
		// setMixedContentMode only exists from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		webSetting.setPluginState(WebSettings.PluginState.ON);

		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

		webSetting.setSupportZoom(false);

		webSetting.setBuiltInZoomControls(false);

		webSetting.setDatabaseEnabled(true);
		// Geolocation storage goes to a private app directory, although MyWebChromeClient answers
		// every location prompt with a denial.
		String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
		// 启用地理定位
		webSetting.setGeolocationEnabled(true);
		// 设置定位的数据库路径
		webSetting.setGeolocationDatabasePath(dir);

		webSetting.setDomStorageEnabled(true);

		setUserAgent(webSetting);

		initCookies();

		initWebViewClient();

		initChromeClient();

		initDownloadListener();

		// "jkyjs" must match the window.jkyjs name used by the scripts injected in onDestroyView
		// and left2PauseVideo.
		webView.addJavascriptInterface(new JavaScriptInterfaceJKY(), "jkyjs");
	}


	/**
	 * Writes cookies for every domain in the list, so the app's own pages receive login and app
	 * details. The whole body is in one try block: any failure skips the remaining cookies and the
	 * sync, and only prints the stack trace.
	 */
	@SuppressLint("NewApi")
	protected void initCookies() {
		try{
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			try{
				// setAcceptThirdPartyCookies exists only above API 20. Its failure is caught
				// separately, so the cookie writes still run.
				if (Build.VERSION.SDK_INT > 20) {
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				}
			} catch (Exception e) {
				LogUtil.e("cookie manager setAcceptThirdPartyCookies error:\n" + e.getMessage());
			}

			// A fresh list on each call keeps repeated calls from duplicating the built-in
			// domains. Server-configured entries are comma separated, so "a.example,b.example"
			// appends two domains.
			domains = new ArrayList<>();
			domains.add(".portal.example");
			domains.add(".share-site.example");
			domains.add(".mall-co.example");
			domains.add(".mall-com.example");
			domains.add(".mall-cn.example");
			domains.add(".shop-one.example");
			domains.add(".shop-two.example");
			domains.add(".shop-three.example");

			String domainCookie = app.appConfig.getDomain_cookie();
			if (domainCookie != null) {
				String[] domainCookieArr = domainCookie.split(",");
				if (domainCookieArr != null && domainCookieArr.length > 0) {
					for (int i = 0; i < domainCookieArr.length; i++) {
						domains.add(domainCookieArr[i]);
					}
				}
			}

			// Stays "error" when the user info or its uid is missing, because that exception is
			// swallowed. For uid 42 and time T, the value is {"token":"xht_42","time":"T"}, which
			// is then encoded with DesCipher and URL-encoded to fit a cookie value.
			String uc_userinfo = "error";
			try{
				String last_login_time = prefsHelper.getStringData("last_logined_time_160", null);
				uc_userinfo = "{\"token\":\"" + "xht_" + app.userInfo.getXn().getUid() + "\",\"time\":\""
						+ last_login_time + "\"}";
			} catch (Exception e) {

			}

			uc_userinfo = URLEncoder.encode(DesCipher.encode(uc_userinfo), "utf-8");

			int vercode = VersionUtils.getCurrentVersionCode(getActivity());
			String channel = ChannelUtils.getUmengChanel(getActivity());

			// Login cookies are written only while logged in. Version and channel cookies are
			// always written. app_cookie_info is written only when the config value is non-empty.
			for (String domain : domains) {

				if (app.loggedIn) {
					cookieManager.setCookie(domain, "uid="+ app.userInfo.getCookies().getUid() +"; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
					cookieManager.setCookie(domain, "openid=" + app.userInfo.getCookies().getOpenid() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
					cookieManager.setCookie(domain, "wechat_id=" + app.userInfo.getCookies().getWechat_id() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
					cookieManager.setCookie(domain, "uc_userinfo=" + uc_userinfo + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
				}

				cookieManager.setCookie(domain, "app_version=" + vercode + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
				cookieManager.setCookie(domain, "app_channel=" + channel + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);

				if (!TextUtils.isEmpty(app.appConfig.getCookie_info())) {
					cookieManager.setCookie(domain, "app_cookie_info=" + app.appConfig.getCookie_info() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
				}
			}

			// Flushes the cookies just written, so the first loadUrl already carries them.
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initWebViewClient() {
		webViewClient = new WebPageClient();
		webView.setWebViewClient(webViewClient);
	}

	protected void initChromeClient() {
		chromeClient = new MyWebChromeClient();
		webView.setWebChromeClient(chromeClient);
	}

	/**
	 * Downloads never run in the WebView. The URL goes to whatever app handles ACTION_VIEW, and a
	 * missing handler is caught.
	 */
	protected void initDownloadListener() {
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				try{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Accepts any openable file type. If no chooser app exists, the pending WebView callback is
	 * answered with null, because a callback that is never answered leaves the page's file input
	 * waiting.
	 */
	private void openSystemFileChooser(){
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("*/*");
		i.addCategory(Intent.CATEGORY_OPENABLE);
		try{
			startActivityForResult(Intent.createChooser(i, "请选择"), fileChooserRequestCode);
		} catch (Exception e) {
			ToastUtil.showToastShort(getActivity(), "暂未安装文件选择工具");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				chromeClient.setOnReceiveValues(null);
			} else{
				chromeClient.setOnReceiveValue(null);
			}
		}
	}

	/**
	 * Hides the loading view and ends the pull-to-refresh animation.
	 */
	protected void onPageDone(WebView view, String url) {
		dismissLoading();
		refreshLayout.refreshFinish(0);
	}

	/**
	 * Starts a 30-second timeout as message 0 on loadTimeoutHandler. onProgressChanged removes it
	 * once progress passes 60 without a failure. The bar starts at 5% of the width (54 px on a
	 * 1080 px screen), and loadFailed is cleared so the new load can reveal the WebView again.
	 */
	protected void onPageStart(WebView view, String url, Bitmap favicon){
		showLoading();

		LogUtil.i("onPageStarted isGoback="+goingBack);
		currentUrl = url;

		LogUtil.i("onPageStarted url=" + url);

		loadTimeoutHandler.sendEmptyMessageDelayed(0, 30000);

		android.view.ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
		layoutParams.width = (int) (webViewWidth * 0.05f);
		progressView.setLayoutParams(layoutParams);
		progressView.setVisibility(View.VISIBLE);

		loadFailed = false;
	}

	/**
	 * Forwards page start and finish to the protected hooks onPageStart and onPageDone, and routes
	 * every link through the native checks in shouldOverrideUrlLoading.
	 */
	class WebPageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onPageDone(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url,
								  Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			onPageStart(view, url, favicon);
		}

		/**
		 * Switches to the error layout. loadFailed keeps onProgressChanged from switching back
		 * until the next onPageStarted, and the error button reloads the page.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtil.e("onReceivedError："+description);
			dismissLoading();
			loadFailed = true;
			errorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i("shouldOverrideUrlLoading url = " + url);

			if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
				getWebGoBack();
				return true;
			}

			if (url.startsWith(protocolPrefix + "curpageload")) {
				String loadUrl = url.substring(url.indexOf("?") + 1);
				LogUtil.i("shouldOverrideUrlLoading loadUrl1 = " + loadUrl);
				try{
					loadUrl = URLDecoder.decode(loadUrl, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtil.i("shouldOverrideUrlLoading loadUrl2 = " + loadUrl);
				if (TextUtils.equals(Uri.parse(loadUrl).getHost(), Uri.parse(view.getUrl()).getHost())) {
					view.loadUrl(loadUrl);
				}
				return true;
			}

			if (handleCustomUrl(view, url))
				return true;

			// Ordinary web links open in a new app web activity rather than replacing the page in
			// this fragment.
			if (url.startsWith("http://") || url.startsWith("https://")){

				PageNavigator.toAppWebActivity(activity, url, null);

			} else{

				// Other schemes (for example, app deep links) are toasted and then passed to any
				// app that can view them.
				ToastUtil.showToastShort(getActivity(), "url=" + url);

				try{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}

	/**
	 * Holds the pending file-chooser callback, with one field for the pre-5.0 single-Uri form and
	 * one for the 5.0+ array form. The fragment answers it through setOnReceiveValue or
	 * setOnReceiveValues, chosen by SDK level. It also swaps the WebView out for full-screen
	 * custom views.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		private ValueCallback<Uri> mUploadMessage;
		private ValueCallback<Uri[]> mUploadMessages;
		/**
		 * The full-screen view currently shown in place of the WebView, together with the callback
		 * that must be told when it goes away.
		 */
		public View myView = null;
		private CustomViewCallback myCallback = null;

		private Intent createChooserIntent(Intent... intents) {
			Intent chooser = new Intent(Intent.ACTION_CHOOSER);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
			chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
			return chooser;
		}

		public ValueCallback<Uri> getUploadMessage() {
			return mUploadMessage;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Denies location and does not retain the decision, so the page is asked again on its
			// next request.
			callback.invoke(origin, false, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		/**
		 * Puts the WebView back into the parent that held the custom view. If that fails, the
		 * reference is dropped and the WebView navigates back instead.
		 */
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			LogUtil.d("WidgetChromeClient", "kai debug in hideCustom Ex: " + Thread.currentThread().getId());
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}

				try {
					ViewGroup vg = (ViewGroup) myView.getParent();
					vg.removeView(myView);
					vg.addView(webView);
					myView = null;
				} catch (Exception e) {
					myView = null;
					webView.goBack();
				}

			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
			LogUtil.i("message = " + message);
			String defaultMessage = message;
			try {
				defaultMessage = URLDecoder.decode(message, "utf-8");
			} catch (Exception e) {
				return super.onJsAlert(view, url, defaultMessage, result);
			}

			try {
				org.json.JSONObject jo = new org.json.JSONObject(defaultMessage);
				String hint = jo.optString("msg");
				String btnOkText = jo.optString("btn");

				DialogUtils.showDialog(getActivity(), null, hint, btnOkText, null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.dialog_prompt_btn_ok) {
							LogUtil.i("alert btn onclick");
							result.confirm();
						}
					}
				}, false);
			} catch (Exception e) {
				return super.onJsAlert(view, url, defaultMessage, result);
			}

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
			String defaultMessage = message;
			try {
				defaultMessage = URLDecoder.decode(message, "utf-8");
			} catch (Exception e) {
				return super.onJsConfirm(view, url, defaultMessage, result);
			}

			try {
				org.json.JSONObject jo = new org.json.JSONObject(defaultMessage);
				String hint = jo.optString("msg");
				String btnOkText = jo.optString("btn_ok");
				String btnCancelText = jo.optString("btn_cancel");

				DialogUtils.showDialog(getActivity(), null, hint, btnOkText, btnCancelText, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.dialog_prompt_btn_ok) {
							result.confirm();
						}
					}
				}, true, false, false, false, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
			} catch (Exception e) {
				return super.onJsConfirm(view, url, defaultMessage, result);
			}

			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {

			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("温馨提示").setMessage(message);
			final EditText editText = new EditText(view.getContext());
			editText.setSingleLine();
			editText.setText(defaultValue);
			builder.setView(editText)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm(editText.getText().toString());
						}
					})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					});

			builder.create().show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			LogUtil.i("url = " + view.getUrl());
			LogUtil.i("newProgress = " + newProgress);

			android.view.ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
			// The width grows in proportion to progress. For example, 35 on a 1080 px screen gives
			// 378 px.
			layoutParams.width = (int) ((newProgress / 100f) * webViewWidth);
			progressView.setLayoutParams(layoutParams);

			if(newProgress >= 100){
				progressView.setVisibility(View.GONE);
			} else{
				progressView.setVisibility(View.VISIBLE);
			}

			// Past 60%, with no failure recorded, the page counts as loading well. The error view
			// is hidden and the 30-second timeout is removed.
			if (newProgress > 60 && !loadFailed) {
				errorLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				loadTimeoutHandler.removeMessages(0);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// If a custom view is already showing, its callback is told it was hidden and the new
			// view is not shown.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}

			LogUtil.d("WidgetChromeClient", "kai debug in showCustomView Ex: "
					+ Thread.currentThread().getId());
			// Otherwise the WebView is taken out of its parent and the custom view takes its
			// place. onHideCustomView reverses this.
			ViewGroup parent = (ViewGroup) webView.getParent();
			LogUtil.d("WidgetChromeClient", "kai debug Ex: " + parent.getClass().getName());
			parent.removeView(webView);
			parent.addView(view);
			myView = view;
			myCallback = callback;
		}


		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

			LogUtil.i("openFileChooser 5.0++");
			String acceptType = "image/*";
			if (fileChooserParams != null) {
				LogUtil.i("fileChooserParams is not null");
				String[] acceptTypes = fileChooserParams.getAcceptTypes();
				if (acceptTypes != null && acceptTypes.length > 0) {
					acceptType = acceptTypes[0];
				}
			}
			LogUtil.i("openFileChooser 5.0++execute  acceptType = " + acceptType);

			mUploadMessages = filePathCallback;
			// Image types show the camera or gallery dialog, whose result reaches
			// handleSelectedImage through onActivityResult. Returning true means the fragment now
			// owns the duty to answer filePathCallback.
			if (acceptType != null && acceptType.startsWith("image/")) {
				pictureDialog = PhotoDialogs.makeDialogForGetPic(getActivity(), pictureDialogListener, pictureDismissListener);
				pictureDialog.show();
			} else {
				openSystemFileChooser();
			}
			return true;
		}


		public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
			LogUtil.i("openFileChooser 3.0--4.0 acceptType = " + acceptType);
			mUploadMessage = filePathCallback;
			if (acceptType != null && acceptType.startsWith("image/")) {
				pictureDialog = PhotoDialogs.makeDialogForGetPic(getActivity(), pictureDialogListener, pictureDismissListener);
				pictureDialog.show();
			} else {
				openSystemFileChooser();
			}
		}

		public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
			LogUtil.i("openFileChooser 4.0++ acceptType = " + acceptType);
			LogUtil.i("openFileChooser 4.0++execute" + acceptType);
			mUploadMessage = filePathCallback;
			if (acceptType != null && acceptType.startsWith("image/")) {
				pictureDialog = PhotoDialogs.makeDialogForGetPic(getActivity(), pictureDialogListener, pictureDismissListener);
				pictureDialog.show();
			} else {
				openSystemFileChooser();
			}
		}


		/**
		 * Requires an earlier openFileChooser call; otherwise mUploadMessage is null. Both
		 * branches simply pass the value through, and null tells the page that nothing was picked.
		 */
		public void setOnReceiveValue(Uri value) {
			if (value != null) {
				mUploadMessage.onReceiveValue(value);
			} else {
				mUploadMessage.onReceiveValue(null);
			}
		}

		@SuppressLint("NewApi")
		public void setOnReceiveValues(Intent intent) {
			if (intent != null) {
				mUploadMessages.onReceiveValue(FileChooserParams.parseResult(Activity.RESULT_OK, intent));
			} else {
				mUploadMessages.onReceiveValue(null);
			}
		}
	}

	/**
	 * Bridge methods run on a WebView background thread. Each one only packs its arguments into a
	 * Message for jsHandler, which touches views on the main thread. nativeUploadImage and
	 * showEditText also store callbackName directly.
	 */
	public class JavaScriptInterfaceJKY {

		//shareDialog('weixin_friend','{}')
		@JavascriptInterface
		public void shareDialog(String shareType, String shareInfo){
			Message message = new Message();
			message.what = MSG_SHARE_DIALOG;
			Bundle bundle = new Bundle();
			bundle.putString("type", shareType);
			bundle.putString("shareInfo", shareInfo);
			message.setData(bundle);
			jsHandler.sendMessage(message);
		}

		//share('weixin_friend','{}')
		@JavascriptInterface
		public void share(String shareType, String shareInfo){
			Message message = new Message();
			message.what = MSG_SHARE;
			Bundle bundle = new Bundle();
			bundle.putString("type", shareType);
			bundle.putString("shareInfo", shareInfo);
			message.setData(bundle);
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void copyText(String textMsg){
			Message message = new Message();
			message.what = MSG_COPY_TEXT;
			message.obj = textMsg;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void img_to_big(String image) {
			Message message = new Message();
			message.what = MSG_IMG_TO_BIG;
			message.obj = image;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void goNativeActivity(String clsName, String paramsJson) {
			Message message = new Message();
			message.what = MSG_NATIVE_ACTIVITY;
			Bundle bundle = new Bundle();
			bundle.putString("clsName", clsName);
			bundle.putString("paramsJson", paramsJson);
			message.setData(bundle);
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void login() {
			jsHandler.sendEmptyMessage(MSG_LOGIN);
		}

		@JavascriptInterface
		public void logout() {
			jsHandler.sendEmptyMessage(MSG_LOGOUT);
		}

		//回到首页指定的tab
		@JavascriptInterface
		public void goTabPos(int pos, String paramsJson) {
			Message message = new Message();
			message.what = MSG_TAB_POS;
			Bundle bundle = new Bundle();
			bundle.putInt("pos", pos);
			bundle.putString("paramsJson", paramsJson);
			message.setData(bundle);
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void refresh() {
			jsHandler.sendEmptyMessage(MSG_REFRESH);
		}

		//goBack(true)返回上一页，goBack(false)返回到历史记录的第一页
		@JavascriptInterface
		public void goBack(boolean isLoadPreFile) {
			Message message = new Message();
			message.what = MSG_GO_BACK;
			message.obj = isLoadPreFile;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void openAppointedQQ(String qq){
			Message message = new Message();
			message.what = MSG_OPEN_QQ;
			message.obj = qq;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void openAppointedQQGroup(String groupKey){
			Message message = new Message();
			message.what = MSG_OPEN_QQ_GROUP;
			message.obj = groupKey;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void pay_alipay(String payInfo) {
			LogUtil.i("payInfo = " + payInfo);

			Message message = new Message();
			message.what = MSG_PAY_ALIPAY;
			message.obj = payInfo;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void pay_wechat(String tradeNo, String payInfo) {
			LogUtil.i("tradeNo = " + tradeNo);

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("tradeNo", tradeNo);
			bundle.putString("time", payInfo);
			message.setData(bundle);
			message.what = MSG_PAY_WECHAT;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void checkWechatPay(){
			jsHandler.sendEmptyMessage(MSG_CHECK_WECHAT_PAY);
		}

		@JavascriptInterface
		public void openXNChat(String json){
			Message message = new Message();
			LogUtil.e("xn", json);
			try {
				message.obj = URLDecoder.decode(json, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			message.what = MSG_OPEN_XN_CHAT;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void image_save(String url) {
			LogUtil.i("image_save:" + url);
			Message message = new Message();
			message.obj = url;
			message.what = MSG_IMAGE_SAVE;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void refresh_tab(String tabName) {
			LogUtil.i("refresh_tab name:" + tabName);
			Message message = new Message();
			message.obj = tabName;
			message.what = MSG_REFRESH_TAB;
			jsHandler.sendMessage(message);
		}

		//nativeUploadImage('callbackFromView','{"upload_url":"", "limit":1, "crop_width":600, "crop_height":400, "check_url":""}')
		@JavascriptInterface
		public void nativeUploadImage(String callbackName, String uploadUrl) {
			LogUtil.i("nativeUploadImage " + uploadUrl);
			WebFragment.this.callbackName = callbackName;
			Message message = new Message();
			message.obj = uploadUrl;
			message.what = MSG_UPLOAD_IMAGE;
			jsHandler.sendMessage(message);
		}

		//showEditText('callbackFromView','{"title":"", "default_content":""}')
		@JavascriptInterface
		public void showEditText(String callbackName, String json) {
			LogUtil.i("showEdittext " + json);
			WebFragment.this.callbackName = callbackName;
			Message message = new Message();
			message.obj = json;
			message.what = MSG_SHOW_EDIT_TEXT;
			jsHandler.sendMessage(message);
		}

		//receiptEditText('{"is_close":true, "tip_content":"审核中"}')
		@JavascriptInterface
		public void receiptEditText(String json) {
			LogUtil.i("receiptEditText " + json);
			Message message = new Message();
			message.obj = json;
			message.what = MSG_RECEIPT_EDIT_TEXT;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void pay_wechat_unify(String tradeNo, String time) {
			LogUtil.i("pay_wechat_unify tradeNo = " + tradeNo);
			LogUtil.i("pay_wechat_unify time = " + time);

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("tradeNo", tradeNo);
			bundle.putString("time", time);
			message.setData(bundle);
			message.what = MSG_PAY_WECHAT_UNIFY;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void showSource(String html) {
			LogUtil.e("js html", "html = " + html);
			// Posts only for non-empty HTML. The injected audio probe passes the innerHTML of the
			// first audio tag, or of an empty anchor when there is none, so musicClose() runs only
			// for pages with audio content.
			if (!TextUtils.isEmpty(html)) {
				jsHandler.sendEmptyMessage(MSG_SHOW_SOURCE);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler jsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GO_BACK) {//返回
				if ((Boolean) msg.obj) {
					getWebGoBack();
				} else {
					getWebGoBackIndex();
				}

			} else if (msg.what == MSG_COPY_TEXT) {//拷贝文本
				String text = (String) msg.obj;

				// Newer releases use the content ClipboardManager and older ones the text one.
				// Both come from the same system service.
				if (android.os.Build.VERSION.SDK_INT > 11) {
					ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(
							Context.CLIPBOARD_SERVICE);
					clip.setText(text);
				} else {
					android.text.ClipboardManager clip = (android.text.ClipboardManager) getActivity().getSystemService(
							Context.CLIPBOARD_SERVICE);
					clip.setText(text);
				}

				ToastUtil.showToastShort(getActivity(), "内容已复制到剪切板上");

			} else if (msg.what == MSG_SHARE_DIALOG) {//分享面板
				Bundle bundle = msg.getData();
				String shareInfo = bundle.getString("shareInfo");
				String shareType = bundle.getString("type");
				showShareDialog(shareType, shareInfo);

			} else if (msg.what == MSG_SHARE) {//分享至app
				Bundle bundle = msg.getData();
				String shareInfo = bundle.getString("shareInfo");
				String shareType = bundle.getString("type");
				shareWithPlatform(shareType, shareInfo);

			} else if (msg.what == MSG_NATIVE_ACTIVITY) {//跳转原生界面
				Bundle bundle = msg.getData();
				String clsName = bundle.getString("clsName");
				String paramsJson = bundle.getString("paramsJson");
				LogUtil.i("paramsJson = " + paramsJson);
				// Only a page on one of the cookie domains may start an activity, and only a class
				// inside the app's own package. Anything else is ignored silently.
				if (!NetworkUtils.isOnDomains(webView.getUrl(), domains) || !clsName.startsWith(getActivity().getPackageName() + ".")) {
					return;
				}

				Intent intent = new Intent();
				intent.setClassName(getActivity().getPackageName(), clsName);
				//[{"key":"category_id","value":"90","type":"String"},{"key":"title","value":"好螺蛳粉","type":"String"},{"key":"category_name","value":"美食专题","type":"String"},{"key":"star","value":"3","type":"Int"},{"key":"is_live","value":"false","type":"Boolean"}]
				try{
					// Each item's "type" chooses the extra's Java type, and unknown types are
					// skipped. A malformed array or number stops the loop, but the activity still
					// starts with the extras added so far.
					if(!TextUtils.isEmpty(paramsJson)){
						JSONArray jsonArray = new JSONArray(paramsJson);
						if(jsonArray != null){
							for(int i = 0; i<jsonArray.length(); i++){
								ParamItem item = JSONObject.parseObject(jsonArray.getString(i), ParamItem.class);
								if("String".equals(item.getType())){
									intent.putExtra(item.getKey(), item.getValue());
								} else if("Boolean".equals(item.getType())){
									intent.putExtra(item.getKey(), Boolean.valueOf(item.getValue()));
								} else if("Int".equals(item.getType())){
									intent.putExtra(item.getKey(), Integer.valueOf(item.getValue()));
								} else if("Long".equals(item.getType())){
									intent.putExtra(item.getKey(), Long.valueOf(item.getValue()));
								} else if("Float".equals(item.getType())){
									intent.putExtra(item.getKey(), Float.valueOf(item.getValue()));
								} else if("Double".equals(item.getType())){
									intent.putExtra(item.getKey(), Double.valueOf(item.getValue()));
								}
							}
						}
					}
				} catch(JSONException | NumberFormatException e){
					e.printStackTrace();
				}
				try{
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastUtil.showToastLong(getActivity(), "暂无响应，请稍后重试");
					return;
				}
				AnimUtils.pushLeftInAndOut(getActivity());
			} else if (msg.what == MSG_TAB_POS) {//切换到首页指定tab
				Bundle bundle = msg.getData();
				int tabPos = bundle.getInt("pos");
				String paramsJson = bundle.getString("paramsJson");
				LogUtil.i("paramsJson = " + paramsJson);

				// Asks the home screen to switch tabs by broadcast, carrying "tab_pos" plus the
				// same typed extras as MSG_NATIVE_ACTIVITY.
				Intent intent = new Intent("intent_action_show_msg_fragment_com.ixvivel.xht");
				intent.putExtra("tab_pos", tabPos);
				try{
					if(!TextUtils.isEmpty(paramsJson)){
						JSONArray jsonArray = new JSONArray(paramsJson);
						if(jsonArray != null){
							for(int i = 0; i<jsonArray.length(); i++){
								ParamItem item = JSONObject.parseObject(jsonArray.getString(i), ParamItem.class);
								if("String".equals(item.getType())){
									intent.putExtra(item.getKey(), item.getValue());
								} else if("Boolean".equals(item.getType())){
									intent.putExtra(item.getKey(), Boolean.valueOf(item.getValue()));
								} else if("Int".equals(item.getType())){
									intent.putExtra(item.getKey(), Integer.valueOf(item.getValue()));
								} else if("Long".equals(item.getType())){
									intent.putExtra(item.getKey(), Long.valueOf(item.getValue()));
								} else if("Float".equals(item.getType())){
									intent.putExtra(item.getKey(), Float.valueOf(item.getValue()));
								} else if("Double".equals(item.getType())){
									intent.putExtra(item.getKey(), Double.valueOf(item.getValue()));
								}
							}
						}
					}
				} catch(JSONException | NumberFormatException e){
					e.printStackTrace();
				}
				activity.sendBroadcast(intent);
			} else if (msg.what == MSG_IMG_TO_BIG) {//放大图片,如头像
				String image = (String) msg.obj;
				new ImageBigDialog(getActivity(), image);
			} else if (msg.what == MSG_LOGIN) {//登录
				LogUtil.i("js login");
			} else if (msg.what == MSG_LOGOUT) {//登出
				LogUtil.i("js logout");
				// Clears every WebView cookie before broadcasting the logout action.
				clearCookies();
				activity.sendBroadcast(new Intent("intent_action_login_out_com.ixvivel.xht"));
			} else if (msg.what == MSG_REFRESH) {//刷新当前页面
				LogUtil.i("js refresh");
				refreshLayout.autoRefresh();
			} else if (msg.what == MSG_PAY_ALIPAY) {//支付宝支付
				String payInfo = (String) msg.obj;

				AlipayManager.getInstance(getActivity()).pay(payInfo, payHandler);
			} else if (msg.what == MSG_PAY_WECHAT) {//微信支付
				// The pay result arrives later as a broadcast, so the receiver is registered
				// first. A false result from wxPay reloads the page.
				if(!wechatPayRegistered){
					getActivity().registerReceiver(wechatPayReceiver, new IntentFilter("intent_action_weixin_pay_xht"));
					wechatPayRegistered = true;
				}

				Bundle bundle = msg.getData();
				tradeNo = bundle.getString("tradeNo");
				WechatPay wechatPay = WechatPay.getInstance(getActivity());
				boolean payed = wechatPay.wxPay(tradeNo, bundle.getString("time"));
				if (payed) {

				} else {
					webView.reload();
				}
			} else if (msg.what == MSG_CHECK_WECHAT_PAY) {//微信授权登录
				// The authorisation code arrives through wechatAuthReceiver, which hands it to the
				// page's appWxAuth2 function.
				getActivity().registerReceiver(wechatAuthReceiver, new IntentFilter("intent_action_weixin_check_pay_xht"));

				ShareConfig.getInstance(app).setWXAppid(WechatPay.appId);
				app.wechatLoginPending = true;
				WeChatShareHelper shareHelper = new WeChatShareHelper(getActivity());
				shareHelper.wxLogin();
			} else if (msg.what == MSG_PAY_WECHAT_UNIFY) {//微信支付(使用统一下单)
				if(!wechatPayRegistered){
					getActivity().registerReceiver(wechatPayReceiver, new IntentFilter("intent_action_weixin_pay_xht"));
					wechatPayRegistered = true;
				}

				Bundle bundle = msg.getData();
				tradeNo = bundle.getString("tradeNo");
				WechatPay wechatPay = WechatPay.getInstance(getActivity());
				boolean payed = wechatPay.wxPay(tradeNo, bundle.getString("time"));
				if (payed) {

				} else {
					System.out.println("重新加载");
					webView.reload();
				}
			} else if (msg.what == MSG_OPEN_QQ) {//打开qq与指定的人聊天
				String qqNum = (String) msg.obj;
				if (AppUtils.isQQClientAvailable(getActivity())) {
					// Opens a chat with the given number through the QQ URL scheme. It is only
					// tried when the QQ client is installed.
					final String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
				} else {
					showToast("您还未安装QQ客户端，无法咨询客服");
				}
			} else if (msg.what == MSG_OPEN_QQ_GROUP) {//qq群
				String groupKey = (String) msg.obj;
				if (AppUtils.isQQClientAvailable(getActivity())) {
					if (tencent == null) {
						tencent = Tencent.createInstance(ImageFilterConfig.appId, getActivity());
					}
				} else {
					showToast("您还未安装QQ客户端，无法咨询客服");
				}
			} else if (msg.what == MSG_OPEN_XN_CHAT) {
				String json = (String) msg.obj;
				try {
					ChatInfo jo = com.alibaba.fastjson.JSONArray.parseObject(json, ChatInfo.class);

				} catch (Exception e) {
				}
			} else if (msg.what == MSG_IMAGE_SAVE) {//保存图片
				String imgUrl = (String) msg.obj;
				saveImage(imgUrl);
			} else if (msg.what == MSG_REFRESH_TAB) {//刷新tab
				String tabName_msg = (String) msg.obj;
				// Reloads only when the name matches this fragment's tab, so every open
				// WebFragment can receive the message.
				if (tabName_msg != null && tabName_msg.equals(tabName)) {
					webView.reload();
				}
			} else if (msg.what == MSG_SHOW_SOURCE){
				try{
					webView.loadUrl("javascript: musicClose()");
				} catch (Exception e){
					e.printStackTrace();
				}
			} else if (msg.what == MSG_SHOW_EDIT_TEXT){
				try{
					String json = (String) msg.obj;
					org.json.JSONObject jo = new org.json.JSONObject(json);

					// Remembered for the send button: when set, the dialog stays open until
					// receiptEditText answers.
					receiptEnabled = jo.optBoolean("is_receipt");
					showReviewDialog(jo.optString("title"), jo.optString("default_content"), jo.optString("hint"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == MSG_RECEIPT_EDIT_TEXT){
				try{
					String json = (String) msg.obj;
					org.json.JSONObject jo = new org.json.JSONObject(json);

					// "is_close" dismisses the review dialog, and otherwise the tip is toasted. A
					// parse failure also dismisses it. reviewDialog must already exist from an
					// earlier showEditText.
					boolean isClose = jo.optBoolean("is_close");
					if (isClose) {
						reviewDialog.dismiss();
					} else {
						String tip_content = jo.optString("tip_content");
						ToastUtil.showToastLong(getActivity(), tip_content);
					}
				} catch (Exception e) {
					e.printStackTrace();
					reviewDialog.dismiss();
				}
			} else if (msg.what == MSG_UPLOAD_IMAGE){//选取图片上传
				String jsonStr = (String) msg.obj;
				showPictureDialog(jsonStr);
			} else if (msg.what == MSG_PEDOMETER){//查询今日计步
				webView.loadUrl("javascript: pedometer(" + StepCounter.getInstance(getActivity()).getStepByToday() + ")");
			}
		}
	};

	/**
	 * Receives the Alipay result. Success calls zfb_success and anything else calls zfb_fail with
	 * the status string, both with tradeNo. Message 11 only toasts its payload.
	 */
	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case AlipayManager.SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					LogUtil.i("payResult = " + payResult.toString());
					String resultInfo = payResult.getResultStatus();
					// resultStatus 为“9000”表示支付成功
					if (TextUtils.equals(resultInfo, "9000")) {
						ToastUtil.showToastShort(getActivity(), "支付成功");
						webView.loadUrl("javascript: zfb_success('" + tradeNo + "')");
					} else {
						webView.loadUrl("javascript: zfb_fail('" + tradeNo + "','" + resultInfo + "')");
					}
					break;
				}
				case 11: {
					ToastUtil.showToastShort(getActivity(), "检查结果为：" + msg.obj);
					break;
				}
				default:
					break;
			}
		}
	};

	private BroadcastReceiver wechatPayReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "flag" extra reads as 0 and is therefore reported as success. Any other
			// value is passed to wzf_fail.
			int flag = intent.getIntExtra("flag", 0);
			if (flag == 0) {//支付成功
				webView.loadUrl("javascript: wzf_success('" + tradeNo + "')");
			} else {//支付失败
				webView.loadUrl("javascript: wzf_fail('" + tradeNo + "','" + flag + "')");
			}
		}
	};

	/**
	 * toJSONString turns the code into a quoted JS string literal with quotes and backslashes
	 * escaped. A missing code becomes the literal null.
	 */
	private BroadcastReceiver wechatAuthReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("code");
			webView.loadUrl("javascript: appWxAuth2(" + JSONObject.toJSONString(code).replace("%", "\\u0025") + ")"); // a JS string, with no % for the URL to decode
		}
	};

	/**
	 * Registered in onCreateView and unregistered in onDestroyView. It reloads only when the
	 * broadcast names this tab.
	 */
	private BroadcastReceiver refreshTabReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent.getStringExtra("tabname");
			if (name != null && name.equals(tabName)) {
				webView.reload();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Order matters: the layout is set, the refresh receiver is registered, and loadData
		// configures the views and WebView before linkUrl is loaded.
		setContentLayout(R.layout.act_webview_layout);

		if (Build.VERSION.SDK_INT >= 11) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}

		if (Build.VERSION.SDK_INT >= 14) {
			// Turns on hardware acceleration for the whole host activity window, not only this
			// fragment.
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		getActivity().registerReceiver(refreshTabReceiver, new IntentFilter(
				"com.ixvivel.xhtintent_action_refresh_tab_by_name"));

		loadData();

		webView.loadUrl(linkUrl);

		// When offline, the error layout appears at once, although the load is still attempted.
		if(!NetworkUtils.isAvailable(app)){
			errorLayout.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Clears all cookies, then injects the audio probe so a playing track can be stopped
		// before the WebView is destroyed.
		clearCookies();
		webView.loadUrl("javascript:window.jkyjs.showSource((document.getElementsByTagName('audio')[0] || document.createElement('a')).innerHTML)");
		try{
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each unregister has its own try, because the pay and auth receivers are registered only
		// after their first use, and unregistering a receiver that was never registered throws.
		try{
			getActivity().unregisterReceiver(wechatPayReceiver);
		} catch (Exception e) {}

		try{
			getActivity().unregisterReceiver(refreshTabReceiver);
		} catch (Exception e) {}

		try{
			getActivity().unregisterReceiver(wechatAuthReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i("zzz" + tabName);
		// A cancelled pick must still answer the WebView callback in chooser mode (uploadUrl
		// empty). In upload mode there is no WebView callback to answer.
		if (Activity.RESULT_OK != resultCode) {
			if (requestCode == PhotoPicker.REQUEST_CAMERA || requestCode == PhotoPicker.REQUEST_SELECT) {
				if (TextUtils.isEmpty(uploadUrl)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						chromeClient.setOnReceiveValues(null);
					} else {
						chromeClient.setOnReceiveValue(null);
					}
				}
			} else if (requestCode == fileChooserRequestCode){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					chromeClient.setOnReceiveValues(null);
				} else{
					chromeClient.setOnReceiveValue(null);
				}
			}
			return;
		}

		if (requestCode == PhotoPicker.REQUEST_SELECT) {
			// In chooser mode only the first selected path is used. In upload mode the whole list
			// is queued.
			ArrayList<String> resultList = data.getStringArrayListExtra("select_result");
			if(TextUtils.isEmpty(uploadUrl)){
				LogUtil.i("picture = " + resultList.get(0));
				handleSelectedImage(data, resultList.get(0));
			} else{
				startUpload(resultList, null);
			}
		} else if (requestCode == PhotoPicker.REQUEST_CAMERA) {
			if (TextUtils.isEmpty(uploadUrl)) {
				if (!TextUtils.isEmpty(PhotoPicker.getInstance().getCameraPath())) {
					handleSelectedImage(data, PhotoPicker.getInstance().getCameraPath());
				}
			} else {
				startUpload(new ArrayList<String>(), PhotoPicker.getInstance().getCameraPath());
			}
		} else if (requestCode == PhotoPicker.REQUEST_SELECT_FOR_CUT) {
			PhotoPicker.getInstance().CutPicFormPictrue(WebFragment.this, data);
		} else if (requestCode == PhotoPicker.REQUEST_CAMERA_FOR_CUT){
			PhotoPicker.getInstance().CutPicFormCamera(WebFragment.this, data);
		} else if (requestCode == PhotoPicker.REQUEST_CUT) {
			File cutPic = PhotoPicker.getInstance().getCutPic();
			if (cutPic != null) {
				startUpload(new ArrayList<String>(), cutPic.getAbsolutePath());
			} else {
				showToast("图片裁剪失败");
			}
		} else if (requestCode == fileChooserRequestCode){
			if(data != null && data.getData() != null){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					chromeClient.setOnReceiveValues(data);
				} else{
					chromeClient.setOnReceiveValue(data.getData());
				}
			} else{
				ToastUtil.showToastShort(getActivity(), "文件读取失败");
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					chromeClient.setOnReceiveValues(null);
				} else{
					chromeClient.setOnReceiveValue(null);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void handleSelectedImage(Intent data, String imagePath) {

		try {
			if (TextUtils.isEmpty(imagePath)) {
				ToastUtil.showToastShort(getActivity(), "图片加载失败，请重试");
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					chromeClient.setOnReceiveValues(null);
				} else{
					chromeClient.setOnReceiveValue(null);
				}
				return;
			}

			// The image is scaled down to fit 800 by 800, saved as a JPEG at quality 100 under a
			// fixed name, and the WebView receives a file Uri to that copy, not to the original.
			Bitmap bitMap = ImageUtils.getSizedBitmap(800, 800, imagePath);
			FileHelper.saveBmpToSDCard(bitMap, 100, uploadCacheDir, "upload_image_cache_small.jpg");
			bitMap.recycle();
			Uri uri = Uri.fromFile(new File(uploadCacheDir + File.separator + "upload_image_cache_small.jpg"));

			// On 5.0+ parseResult reads the Uri from an intent, so one is created when the camera
			// returned no data.
			if(data == null){
				data = new Intent();
			}
			data.setData(uri);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				chromeClient.setOnReceiveValues(data);
			} else{
				chromeClient.setOnReceiveValue(uri);
			}
		} catch (Exception e) {
			ToastUtil.showToastShort(getActivity(), "图片加载失败，请重试");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				chromeClient.setOnReceiveValues(null);
			} else{
				chromeClient.setOnReceiveValue(null);
			}
			e.printStackTrace();
		}
	}

	private void setUserAgent(WebSettings webSetting) {
		String userAgent = webSetting.getUserAgentString();

		// For version code 123 the suffix is " zhjky_xht_123 safari webkit;", which lets servers
		// recognise the app and its version.
		userAgent += " zhjky_xht_" + VersionUtils.getCurrentVersionCode(getActivity()) + " safari webkit;";
		LogUtil.e("user agent : " + userAgent);
		webSetting.setUserAgentString(userAgent);
	}

	/**
	 * Removes session and persistent cookies for every site, not only the domains in the list.
	 */
	private void clearCookies(){
		try{
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showShareDialog(String shareType, String shareInfo){
		try{
			LogUtil.i("shareDialog shareType:" + shareType);
			LogUtil.i("shareDialog shareInfo:" + shareInfo);
			// Keys read: title, intro, link, image, tip and an optional "images_url" array. A
			// missing or malformed array leaves imgUrls null. Invalid JSON shows the failure
			// toast.
			org.json.JSONObject json = new org.json.JSONObject(shareInfo);
			String title = json.optString("title");
			String intro = json.optString("intro");
			String link = json.optString("link");
			String image = json.optString("image");
			String tip = json.optString("tip");
			List<String> imgUrls = null;
			try{
				imgUrls = com.alibaba.fastjson.JSONArray.parseArray(json.getString("images_url"), String.class);
			} catch (Exception e) {}

			ShareDialog.getInstance().setShareType(shareType).setDuotuHint(tip).showShareDialogSell(getActivity(),
					link, title, intro, image, imgUrls, shareCallback);
		} catch (Exception e) {
			showToastIcon("分享信息获取失败");
			e.printStackTrace();
		}
	}

	/**
	 * After a successful share, callbackType decides the follow-up. "js" only calls share_success
	 * on the page and "nocall" does nothing. "all" posts to the server and then calls
	 * share_success, and any other value, including empty, only posts to the server.
	 */
	ShareCallback shareCallback = new ShareCallback(){

		@Override
		public void shareErr() {

		}

		@Override
		public void shareSucceed() {
			showToast("分享成功");
			if(!"js".equals(callbackType)){
				if("nocall".equals(callbackType)){
					return;
				} else if(!"all".equals(callbackType)){
					postShareCallback();
					return;
				} else{
					postShareCallback();
				}
			}

			webView.loadUrl("javascript: share_success()");
		}
	};

	private void postShareCallback() {
		// Returns early while request slot 2 is busy, so overlapping shares do not send duplicate
		// callbacks.
		if(requestInProgress[2]){
			return;
		}

		com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
		if (!TextUtils.isEmpty(shareId)) {
			params.put("id", shareId);
		}
		if (!TextUtils.isEmpty(contentType)) {
			params.put("content_type", contentType);
		}

		try{
			if (app.loggedIn) {
				params.put("uid", app.userInfo.getXn().getUid());
			}
		} catch (Exception e) {}

		params.put("type", ShareDialog.getInstance().getClickShareType());
		com.lzy.okgo.model.HttpParams requestParams = HttpHelper.customSignRequestParamsEC(params);
		// Flag 2 routes the reply to showDataView (reward popup) or to the error handlers, which
		// clear shareId.
		HttpHelper.postCustomFixedParams(app.urlConfig.getIndexArticleShareCallBackUrl(), requestParams, 2, this);
	}

	private void showPictureDialog(String json){
		try{
			org.json.JSONObject jobj = new org.json.JSONObject(json);
			// A config without "upload_url" is ignored. With one, the fragment enters upload mode
			// until the queue finishes or the dialog is cancelled.
			uploadUrl = jobj.optString("upload_url");
			if(TextUtils.isEmpty(uploadUrl)){
				return;
			}

			pictureLimit = jobj.optInt("limit");
			checkUrl = jobj.optString("check_url");
			// {"limit":1,"crop_width":600,"crop_height":400} opens the crop flow, while
			// {"limit":3} opens a picker for up to three images. Both dialogs use
			// cropDismissListener, so cancelling resets the upload state.
			if(pictureLimit == 1){
				cropWidth = jobj.optInt("crop_width");
				cropHeight = jobj.optInt("crop_height");
				if(cropWidth > 0 && cropHeight > 0){
					pictureDialog = PhotoDialogs.makeDialogForGetPic(getActivity(), cropListener, cropDismissListener);
				} else{
					pictureDialog = PhotoDialogs.makeDialogForGetPic(getActivity(), pictureLimitListener, cropDismissListener);
				}
			} else{
				pictureDialog = PhotoDialogs.makeDialogForGetPic(getActivity(), pictureLimitListener, cropDismissListener);
			}
			pictureDialog.show();
		} catch (Exception e){
			e.printStackTrace();
			if (pictureDialog != null) {
				pictureDialog.dismiss();
			}
		}
	}

	private void startUpload(ArrayList<String> resultList, String cameraPath){
		// Fresh lists for every batch. A camera or crop path replaces the selection list, and
		// message 1 starts the chain.
		pendingPaths = new ArrayList<>();
		uploadedResults = new ArrayList<>();

		if(TextUtils.isEmpty(cameraPath)){
			pendingPaths.addAll(resultList);
		} else{
			pendingPaths.add(cameraPath);
		}
		uploadHandler.sendEmptyMessage(1);
	}

	/**
	 * Used for the WebView file chooser: one picture at most, without multi-select. pickingPicture
	 * is set before dismiss so pictureDismissListener does not cancel the pending callback.
	 */
	private View.OnClickListener pictureDialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_for_getpic_btn_camera) {
				pickingPicture = true;
				PhotoPicker.getInstance().startCamera(WebFragment.this);
			} else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {
				pickingPicture = true;
				PhotoPicker.getInstance().selectPictrue(WebFragment.this, false, 1, false, null);
			}
			pictureDialog.dismiss();
		}
	};

	/**
	 * A dismissal with no button pressed (back or outside touch) answers the WebView callback with
	 * null.
	 */
	private DialogInterface.OnDismissListener pictureDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (!pickingPicture) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					chromeClient.setOnReceiveValues(null);
				} else{
					chromeClient.setOnReceiveValue(null);
				}
			}
			pickingPicture = false;
		}
	};

	private View.OnClickListener pictureLimitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_for_getpic_btn_camera) {
				pickingPicture = true;
				PhotoPicker.getInstance().startCamera(WebFragment.this);
			} else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {
				pickingPicture = true;
				// Multi-select is enabled whenever the limit is not 1.
				PhotoPicker.getInstance().selectPictrue(WebFragment.this, false, pictureLimit, !(pictureLimit == 1), null);
			}
			pictureDialog.dismiss();
		}
	};

	private View.OnClickListener cropListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_for_getpic_btn_camera) {
				pickingPicture = true;
				PhotoPicker.getInstance().startCameraForCut(WebFragment.this);
			} else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {
				pickingPicture = true;
				PhotoPicker.getInstance().selectPictrueForCut(WebFragment.this);
			}
			pictureDialog.dismiss();
		}
	};

	/**
	 * A dismissal with no button pressed clears the upload settings, so later picker results take
	 * the WebView chooser path again.
	 */
	private DialogInterface.OnDismissListener cropDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (!pickingPicture) {
				uploadUrl = null;
				cropWidth = 0;
				cropHeight = 0;
				pictureLimit = 0;
			}
			pickingPicture = false;
		}
	};

	@Override
	public void onSuccess(String json, int flag) {
		// Flags 1 and 3 are the image requests. Their busy slot is cleared first, and the response
		// code then chooses data, 400 handling, a hint view (5000 or 5001) or a toast. Other flags
		// go to the base class.
		if(flag == 1 || flag == 3){
			requestInProgress[flag] = false;
			LogUtil.json("http", json);

			ApiResponse response;
			try{
				response = JSONObject.parseObject(json, ApiResponse.class);
			} catch (Exception e) {
				showNetErrorToast();
				return;
			}

			if (response == null) {
				showNetErrorToast();
				return;
			}

			int code = response.getCode();
			if (code == 200) {
				showDataView(response.getData(), flag);

			} else if (code == 400) {
				handleResult400(response.getMsg(), flag);
			} else if (code == 5000 || code == 5001) {
				showHintView();
				hintText.setVisibility(View.VISIBLE);
				hintText.setText(response.getMsg());
				dataLayout.setVisibility(View.GONE);
			} else {
				showToast(response.getMsg());
			}
		} else{
			super.onSuccess(json, flag);
		}
	}

	@Override
	protected void showDataView(String data, int flag) {
		super.showDataView(data, flag);

		// An empty md5-check reply means the image is not on the server yet. Message 2 then
		// stream-uploads the head path, and that step removes it from the queue.
		if(flag == 1){
			if(TextUtils.isEmpty(data)){
				uploadHandler.sendEmptyMessage(2);
				return;
			} else {
				// Object and array replies are kept raw, and anything else is quoted, so abc
				// becomes "abc" and the joined result stays valid JSON.
				if(data.startsWith("{") || data.startsWith("[")){
					uploadedResults.add(data);
				} else{
					uploadedResults.add("\"" + data + "\"");
				}
			}
			// The image was already on the server, so its reply is reused, it leaves the queue,
			// and the next one is checked.
			pendingPaths.remove(0);
			uploadHandler.sendEmptyMessage(1);
		} else if(flag == 3){
			if(data.startsWith("{") || data.startsWith("[")){
				uploadedResults.add(data);
			} else{
				uploadedResults.add("\"" + data + "\"");
			}
			// uploadImageStream already removed this image, so the chain simply moves on to the
			// next check.
			uploadHandler.sendEmptyMessage(1);
		} else if(flag == 2){
			shareId = null;
			// "ret" is read as a float, and any non-zero reward opens the popup. For example, 2 is
			// shown as "2.0".
			float ret = 0;
			try{
				org.json.JSONObject jo = new org.json.JSONObject(data);
				ret = InputUtils.string2float(jo.optString("ret"));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if(ret != 0f){
				showRedPacketPopup(String.valueOf(ret));
			}
		}
	}

	@Override
	public void handleNetErr(okhttp3.Call call, Response response, Exception e, int flag) {
		// A failed md5 check falls back to stream-uploading the same image. A failed stream upload
		// skips that image, which has already left the queue.
		if(flag == 1){
			uploadHandler.sendEmptyMessage(2);
		} else if(flag == 2){
			shareId = null;
		} else if (flag == 3){
			uploadHandler.sendEmptyMessage(1);
		} else{
			super.handleNetErr(call, response, e, flag);
		}
	}

	@Override
	public void handleResult400(String error400Msg, int flag) {
		// Mirrors handleNetErr: a 400 on the md5 check triggers the stream upload, and a 400 on
		// the upload moves to the next image.
		if(flag == 1){
			uploadHandler.sendEmptyMessage(2);
		} else if(flag == 2){
			shareId = null;
		} else if (flag == 3){
			uploadHandler.sendEmptyMessage(1);
		} else{
			super.handleResult400(error400Msg, flag);
		}
	}

	/**
	 * Runs the audio probe, which ends in musicClose(), and then LeavePageEvent when the page
	 * defines it; otherwise an empty Function is called, so pages without it raise no error.
	 */
	public void left2PauseVideo() {
		if (webView != null) {
			webView.loadUrl("javascript:window.jkyjs.showSource((document.getElementsByTagName('audio')[0] || document.createElement('a')).innerHTML)");
			webView.loadUrl("javascript: (typeof LeavePageEvent!=\"undefined\" ? LeavePageEvent : new Function)()");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtil.i("hidden=" + hidden + tabName);

	}

	@Override
	public void onResume() {
		super.onResume();
		HashMap<String, String> map = new HashMap<>();
		map.put("view", "webfrag_show");
		map.put("appversion", "->" + Build.VERSION.SDK_INT);
		map.put("uuid", "->" + DeviceUtils.getDeviceUniqueId(getActivity()));
		MobclickAgent.onEvent(getActivity(), "webFrag", map);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops page audio whenever the fragment pauses, before the analytics event is sent.
		left2PauseVideo();
		HashMap<String, String> map = new HashMap<>();
		map.put("view", "webfrag_hide");
		map.put("appversion", "->" + Build.VERSION.SDK_INT);
		map.put("uuid", "->" + DeviceUtils.getDeviceUniqueId(getActivity()));
		MobclickAgent.onEvent(getActivity(), "webFrag", map);
	}

	@Override
	public void doClickAction(int viewId) {
		switch (viewId) {
			case R.id.title_iv_left:
				exitFragment();
				break;
			case R.id.title_iv_right:
				if (rightButtonMode == 1) {
					// Replays the share URL captured from show_share_btn, as if the page had sent
					// it again.
					String url = "jkyprotocol://share?" + shareQuery;
					handleCustomUrl(webView, url);
				} else if (rightButtonMode == 2) {
					PageNavigator.toVideoSearch(getActivity());
				}
				break;
			case R.id.title_layout_right_record:
				if (RecordUtils.getRecordState() == 1) {
					PageNavigator.toVideoRecord(activity, recordTag);
				} else {
					showToast("没有录音权限");
				}
				break;
			case R.id.title_tv_right:
				break;
			case R.id.act_webview_error_btn:
				webView.reload();
				break;
			case R.id.dialog_web_review_tv_cancel:
				reviewDialog.dismiss();
				break;
			case R.id.dialog_web_review_tv_send:
				String sendText = reviewEdit.getText().toString().trim();
				if(TextUtils.isEmpty(sendText)){
					ToastUtil.showToastShort(getActivity(), "请输入内容");
					return;
				}

				// Set so the review dialog's dismiss listener does not also report is_send:false.
				// When the dialog stays open for a receipt, the flag stays set, so its later
				// dismissal sends no cancel callback either.
				pickingPicture = true;
				if(!receiptEnabled){
					reviewDialog.dismiss();
				}
				// The text is JSON-quoted, then backslashes and single quotes are escaped so it
				// survives inside a single-quoted JS string. For example, it's becomes 'it\'s'
				// inside the callback argument.
				String editText_jo = "{\"is_send\":true, \"text\":" + org.json.JSONObject.quote(sendText) + "}";
				webView.loadUrl("javascript: callbackEditText('" + callbackName + "', '" + editText_jo.replace("\\", "\\\\").replace("'", "\\'") + "')");
				break;
			case R.id.page_tv_hint:
				// With no history left, the hint view's tap exits the fragment.
				if(!getWebGoBack()){
					super.exitFragment();
				}
				break;
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected boolean handleCustomUrl(WebView view, String url) {
		LogUtil.e("url = " + url);
		if (url.startsWith(protocolPrefix)) {
			String myurl = url.substring(protocolPrefix.length());
			if (myurl.startsWith("show_share_btn")) {
				rightButtonMode = 1;
				// Only the text after the first '?' is kept for later use.
				shareQuery = myurl.substring(myurl.indexOf("?") + 1);
				titleRightIcon.setVisibility(View.VISIBLE);
				titleRightIcon.setImageResource(R.drawable.ic_index_video_share);

				return true;
			} else if (myurl.startsWith("show_record_search_btn")) {
				rightButtonMode = 2;
				titleRightIcon.setImageResource(R.drawable.ic_video_search);
				titleRightIcon.setVisibility(View.VISIBLE);
				recordLayout.setVisibility(View.VISIBLE);

				// Unlike the other show_* actions, this branch only falls through to the final
				// return true.
				recordTag = parseTagParam(myurl);
			} else if (myurl.startsWith("show_record_btn")) {
				recordLayout.setVisibility(View.VISIBLE);
				recordTag = parseTagParam(myurl);
				return true;
			} else if (myurl.startsWith("show_search_btn")) {
				rightButtonMode = 2;
				titleRightIcon.setImageResource(R.drawable.ic_video_search);
				titleRightIcon.setVisibility(View.VISIBLE);

				return true;
			} else if (myurl.startsWith("record_video")) {
				if (RecordUtils.getRecordState() == 1) {
					String tag = parseTagParam(myurl);
					PageNavigator.toVideoRecord(activity, tag);
				} else {
					showToast("没有录音权限");
				}
				return true;
			} else if (myurl.startsWith("share_images")) {
				try{
					String data = myurl.substring(myurl.indexOf("?") + 1);
					org.json.JSONObject jo_share_image = new org.json.JSONObject(data);
					String shareType = jo_share_image.optString("type");
					shareWithPlatform(shareType, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else if (myurl.startsWith("share")) {
				try{
					// The whole remainder is decoded before splitting at '?'. The data must
					// contain "code":"success". The share link is link followed by token, and an
					// appid sent in the URL wins over the app config.
					myurl = URLDecoder.decode(myurl, "utf-8");
					LogUtil.i("url:" + myurl);
					String data = myurl.substring(myurl.indexOf("?") + 1);
					org.json.JSONObject jo = new org.json.JSONObject(data);
					if (!"success".equals(jo.optString("code"))) {
						showToastIcon("分享信息获取失败");
						return true;
					}

					shareId = jo.optString("id");
					String shareType = jo.optString("share");
					String link = jo.optString("link");
					String token = jo.optString("token");
					String title = jo.optString("title");
					String info = jo.optString("intro");
					String imgUrl = jo.optString("image");
					String tip = jo.optString("tip");

					callbackType = jo.optString("callback_type");
					contentType = jo.optString("content_type");

					LogUtil.i("callback_type = " + callbackType);
					LogUtil.i("content_type = " + contentType);

					String shareAppid = jo.optString("appid");
					String appweb_appid = app.appConfig.getAppid();
					LogUtil.i("appweb share appid = " + appweb_appid);
					if (!TextUtils.isEmpty(shareAppid)) {
						ShareConfig.getInstance(app).setWXAppid(shareAppid);
					} else if (!TextUtils.isEmpty(appweb_appid)) {
						ShareConfig.getInstance(app).setWXAppid(appweb_appid);
					}

					List<String> imgUrls = null;
					try{
						imgUrls = com.alibaba.fastjson.JSONArray.parseArray(jo.getString("imageurls"), String.class);
					} catch (Exception e) {}

					ShareDialog.getInstance().setShareType(shareType).setDuotuHint(tip)
							.showShareDialogSell(getActivity(), link + token, title, info, imgUrl, imgUrls, shareCallback);
				} catch (Exception e) {
					showToastIcon("分享信息获取失败");
					e.printStackTrace();
				}
				return true;
			} else if (myurl.startsWith("newvideo")) {//视频播放
				try{
					// The data is decoded and parsed as JSON for the video screen. Any failure is
					// ignored and the URL still counts as handled.
					String data = myurl.substring(myurl.indexOf("?") + 1);
					LogUtil.i("data1 = " + data);
					data = URLDecoder.decode(data, "utf-8");
					LogUtil.i("data2 = " + data);
					org.json.JSONObject jjo = new org.json.JSONObject(data);
					String movie_url = jjo.optString("videourl");
					String imgurl = jjo.optString("imageurl");
					String title = jjo.optString("title");
					String weburl = jjo.optString("weburl");

					String videoId = jjo.optString("id");
					String cid = jjo.optString("cid");
					int duration = jjo.optInt("video_duration");
					String resolution = jjo.optString("resolution");

					PageNavigator.toVideoDetail(getActivity(), videoId, title, cid, movie_url, imgurl, weburl, duration, null, resolution);
				} catch (Exception e) {

				}
			} else if (myurl.startsWith("img_to_big")) {
				String query = myurl.substring(myurl.indexOf("?") + 1);
				new ImageBigDialog(getActivity(), URLDecoder.decode(query));
			} else if (myurl.startsWith("image_save")) {
				String query = myurl.substring(myurl.indexOf("?") + 1);
				saveImage(query);
			} else if (myurl.startsWith("clipboard")) {
				try{
					String query = myurl.substring(myurl.indexOf("?") + 1);
					InputUtils.copyTOClipboard(getActivity(), query);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (myurl.startsWith("check_update")) {
				// Each argument is matched by name and its value taken after the '='. For example,
				// "message=New%20build&downloadurl=d&size=2048" gives msg "New build" and size
				// 2048. Without a message or a download URL, the app reports that it is already up
				// to date.
				String query = myurl.substring(myurl.indexOf("?") + 1);
				String[] args = query.split("&");

				String msg = null;
				String downloadUrl = null;
				String versionName = null;
				String constraint = null;
				int size = 0;
				for (int i = 0; i<args.length; i++) {
					if (args[i].startsWith("message")) {
						msg = args[i].substring("message".length() + 1);
					} else if (args[i].startsWith("constraint")) {
						constraint = args[i].substring("constraint".length() + 1);
					} else if (args[i].startsWith("downloadurl")) {
						downloadUrl = args[i].substring("downloadurl".length() + 1);
					} else if (args[i].startsWith("bagname")) {
						versionName = args[i].substring("bagname".length() + 1);
					} else if (args[i].startsWith("size")) {
						size = InputUtils.string2int(args[i].substring("size".length() + 1));
					}
				}

				if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(downloadUrl)) {
					ToastUtil.showToastShort(getActivity(), "已经是最新版本");
					return true;
				}

				VersionInfo versionInfo = new VersionInfo();
				versionInfo.setApk_name(versionName);
				versionInfo.setConstraint(InputUtils.string2int(constraint));
				versionInfo.setDownload_url(URLDecoder.decode(downloadUrl));
				versionInfo.setMsg(URLDecoder.decode(msg));
				versionInfo.setSize(size);

				ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningServiceInfo> rsiList = activityManager.getRunningServices(Integer.MAX_VALUE);
				// No update dialog opens while the update service is already running.
				for (ActivityManager.RunningServiceInfo rsi : rsiList) {
					if ("com.ixvivel.ec.service.UpdateService".equals(rsi.service.getClassName())) {
						ToastUtil.showToastShort(getActivity(), "正在下载新版本");
						return true;
					}
				}
				Intent intent = new Intent(getActivity(), UpdateDialogActivity.class);
				intent.putExtra("version", versionInfo);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (myurl.startsWith("specified_action")) {
				try{
					// The first argument is a class name, and the rest are name=value=Type triples
					// such as count=3=Int. This path spells the boolean type "Bool", unlike the
					// JSON path. The same domain and package check as MSG_NATIVE_ACTIVITY applies,
					// and any failure shows the retry toast.
					String query = myurl.substring(myurl.indexOf("?") + 1);
					String[] args = query.split("&");
					if (!NetworkUtils.isOnDomains(view.getUrl(), domains) || !args[0].startsWith(getActivity().getPackageName() + ".")) {
						return true;
					}

					Intent ac_intent = new Intent();
					ac_intent.setClassName(getActivity().getPackageName(), args[0]);

					if(args.length > 1){
						for(int i = 1; i<args.length; i++){
							String[] extra = args[i].split("=");

							if("String".equals(extra[2])){
								ac_intent.putExtra(extra[0], extra[1]);
							} else if("Bool".equals(extra[2])){
								ac_intent.putExtra(extra[0], Boolean.parseBoolean(extra[1]));
							} else if("Int".equals(extra[2])){
								ac_intent.putExtra(extra[0], Integer.parseInt(extra[1]));
							} else if("Long".equals(extra[2])){
								ac_intent.putExtra(extra[0], Long.parseLong(extra[1]));
							} else if("Float".equals(extra[2])){
								ac_intent.putExtra(extra[0], Float.parseFloat(extra[1]));
							} else if("Double".equals(extra[2])){
								ac_intent.putExtra(extra[0], Double.parseDouble(extra[1]));
							}
						}
					}
					startActivity(ac_intent);
					AnimUtils.pushLeftInAndOut(getActivity());
				} catch (Exception e) {
					ToastUtil.showToastLong(getActivity(), "暂无响应，请稍后重试");
					return true;
				}
			} else if (myurl.contains("back_1")) {
				getWebGoBack();
				return true;
			} else if(myurl.contains("back_all")){
				getActivity().finish();
			}
			return true;
		}
		if (url.startsWith("tel:")) {
			try{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}
		if (url.startsWith("sms:")) {
			try{
				// Everything after "sms:" becomes the recipient, so sms:123 opens a message to
				// 123.
				String number = url.substring(url.indexOf("sms:") + "sms:".length());
				Uri smsToUri = Uri.parse("smsto:" + number);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}
		return false;
	}

	/**
	 * Message 0 opens the keyboard for the review dialog. Message 1 checks the head image's md5,
	 * or moves on to message 2 when there is no check URL or the queue is empty. Message 2
	 * stream-uploads the head image or, once the queue is empty, delivers the results.
	 */
	@SuppressLint("HandlerLeak")
	Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				InputUtils.showKeyBoard(getActivity(), reviewEdit);
			} else if (msg.what == 1) {//检测图片是否上传过
				if (TextUtils.isEmpty(checkUrl) || pendingPaths.size() <= 0) {
					uploadHandler.sendEmptyMessage(2);
					return;
				}
				uploadImageFile(pendingPaths.get(0));

			} else if (msg.what == 2){
				if(pendingPaths.size() > 0){
					uploadImageStream(pendingPaths.remove(0));
					return;
				}

				dismissLoading();

				// For example, results "a" and {"u":1} are joined into ["a",{"u":1}] and escaped
				// for the single-quoted callback argument.
				String results = "[" + TextUtils.join(",", uploadedResults) + "]";
				webView.loadUrl("javascript: callbackUploadImage('" + callbackName + "','" + results.replace("\\", "\\\\").replace("'", "\\'") + "')");

				// Clearing upload mode sends later picker results back to the WebView chooser
				// path.
				uploadUrl = null;
				cropWidth = 0;
				cropHeight = 0;
				pictureLimit = 0;
			}
		}
	};

	/**
	 * Closes the reward popup three seconds after it is shown, unless the activity is already
	 * finishing.
	 */
	Handler popupHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if(!getActivity().isFinishing() && redPacketPopup != null){
					redPacketPopup.dismiss();
				}
			}
		}
	};

	@SuppressLint("InflateParams")
	private void showReviewDialog(String title, String content, String hint){
		// The dialog is built once and reused. Its dismiss listener sends is_send:false with the
		// current text unless the send button set pickingPicture, and it clears the text after
		// each dismissal.
		if(reviewView == null){
			reviewView = layoutInflater.inflate(R.layout.dialog_web_review, null);
			reviewView.findViewById(R.id.dialog_web_review_tv_cancel).setOnClickListener(this);
			reviewView.findViewById(R.id.dialog_web_review_tv_send).setOnClickListener(this);
			reviewTitle = (TextView) reviewView.findViewById(R.id.dialog_web_review_tv_title);
			reviewEdit = (EditText) reviewView.findViewById(R.id.dialog_web_review_et_content);

			reviewDialog = new Dialog(getActivity(), R.style.DialogStyleNoFullBGChange);
			reviewDialog.setContentView(reviewView);
			reviewDialog.setCanceledOnTouchOutside(true);
			reviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!pickingPicture) {
						String editText_jo = "{\"is_send\":false, \"text\":" + org.json.JSONObject.quote(reviewEdit.getText().toString().trim()) + "}";
						webView.loadUrl("javascript: callbackEditText('" + callbackName + "', '" + editText_jo.replace("\\", "\\\\").replace("'", "\\'") + "')");
					}
					pickingPicture = false;
					reviewEdit.setText("");
				}
			});
			// Full width, anchored to the bottom of the screen, with a slide animation.
			Window window = reviewDialog.getWindow();
			window.setWindowAnimations(R.style.AnimBottom);
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.BOTTOM;
		}

		reviewTitle.setText(title);
		// Content wins over hint: given content is prefilled with the cursor at its end, and the
		// hint is used only when there is none.
		if(!TextUtils.isEmpty(content)){
			reviewEdit.setText(content);
			reviewEdit.setSelection(content.length());
		} else if(!TextUtils.isEmpty(hint)){
			reviewEdit.setHint(hint);
		}

		reviewDialog.show();
		// The 300 ms delay lets the dialog appear before the keyboard is requested for its edit
		// field.
		uploadHandler.sendEmptyMessageDelayed(0, 300);
	}

	private void saveImage(final String imgUrl) {
		progressDialog = ProgressDialog.show(getActivity(), null, "正在保存图片...", true);
		// A millisecond timestamp name keeps downloads from overwriting each other in DCIM. Both
		// outcomes dismiss the progress dialog.
		final String fileName = System.currentTimeMillis() + ".jpg";
		HttpHelper.download(imgUrl, null, new com.lzy.okgo.callback.FileCallback(dcimPath, fileName) {

			@Override
			public void onSuccess(File t, okhttp3.Call call, Response response) {
				// The media scanner broadcast makes the new file appear in the gallery.
				getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ dcimPath + "/" + fileName)));
				ToastUtil.showToastShort(getActivity(), "已保存到手机相册");
				progressDialog.dismiss();
			}

			@Override
			public void onError(okhttp3.Call call, Response response, Exception e) {
				super.onError(call, response, e);
				ToastUtil.showToastShort(getActivity(), "图片保存失败");
				progressDialog.dismiss();
			}
		}, 0);
	}

	/**
	 * Returns false when there is no history, so callers can exit the fragment instead.
	 */
	public boolean getWebGoBack() {
		if (webView != null && webView.canGoBack()) {
			goingBack = true;
			errorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.goBack();
			webView.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	public boolean getWebGoBackIndex() {
		if (webView != null && webView.canGoBack()) {
			goingBack = true;
			errorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			WebBackForwardList backForwardList = webView.copyBackForwardList();
			// The negative of the current index jumps to the first history entry. At index 3,
			// goBackOrForward(-3) lands on item 0, whose title is copied into the title bar.
			int index = -backForwardList.getCurrentIndex();
			webView.goBackOrForward(index);
			WebHistoryItem item = backForwardList.getItemAtIndex(0);
			String title = item.getTitle();
			LogUtil.e("title11="+title);
			titleText.setText(title);
			webView.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	private void shareWithPlatform(String shareType, String shareInfo){
		try{
			LogUtil.i("shareType:" + shareType);
			LogUtil.i("shareInfo:" + shareInfo);
			org.json.JSONObject json = new org.json.JSONObject(shareInfo);
			String title = json.optString("title");
			String intro = json.optString("intro");
			String link = json.optString("link");

			// "wechat" passes 0 and "wechat_friend" passes 1 to the share helper. "wechat_system"
			// needs an "images_url" array. Other types do nothing.
			if("wechat".equals(shareType)){
				String image = json.optString("image");
				new WeChatShareHelper(getActivity()).wechatShare(0, link, title, intro, image);
			} else if("wechat_friend".equals(shareType)){
				String image = json.optString("image");
				new WeChatShareHelper(getActivity()).wechatShare(1, link, title, intro, image);
			} else if("wechat_system".equals(shareType)){
				List<String> imgUrls = com.alibaba.fastjson.JSONArray.parseArray(json.getString("images_url"), String.class);
				String tip = json.optString("tip");

				ShareDialog.getInstance().duotuWechatShare(getActivity(), title, intro, link, imgUrls, tip);
			}
		} catch (Exception e) {
			showToastIcon("分享信息获取失败");
			e.printStackTrace();
		}
	}

	private void showRedPacketPopup(String redPacket){
		// The popup is created on first use and reused. It shows centred over the title layout and
		// closes by itself after three seconds through popupHandler.
		if (redPacketPopup == null) {
			redPacketView = layoutInflater.inflate(R.layout.layout_popupwindow_share_red_packet, null);

			redPacketPopup = new PopupWindow(redPacketView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			redPacketText = (TextView) redPacketView.findViewById(R.id.layout_popupwindow_red_packet_tv);
			redPacketPopup.setFocusable(true);
			redPacketPopup.setOutsideTouchable(true);
			redPacketPopup.setBackgroundDrawable(new BitmapDrawable());
			redPacketPopup.setAnimationStyle(R.style.popwin_red_packet_anim_style);
		}

		redPacketText.setText(String.format("分享获得\n+%s", redPacket));

		if (!getActivity().isFinishing()) {
			redPacketPopup.showAtLocation(titleLayout, Gravity.CENTER, 0, 0);
			popupHandler.sendEmptyMessageDelayed(1, 3000);
		}
	}

	private String parseTagParam(String url){
		LogUtil.e("tagurl = " + url);
		String tag = "";
		if(url.contains("tag=")){
			try{
				// For "record_video?tag=a%20b&x=1", the value runs from after "tag=" to the next
				// '&' and decodes to "a b". Without "tag=", the result is an empty string.
				int start = url.indexOf("tag=") + "tag=".length();
				int end;
				if(url.indexOf("&", start) == -1){
					end = url.length();
				} else{
					end = url.indexOf("&", start);
				}
				tag = url.substring(start, end);
				tag = URLDecoder.decode(tag, "utf-8");
				LogUtil.e(tag + "--" + start + "--" + end + "--" + url.indexOf("&", start));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return tag;
	}

	//上传图片（流）
	private void uploadImageStream(String filePath){
		// The caller has already removed this path from the queue, so an unreadable image is
		// toasted and the chain simply continues.
		if(requestInProgress[3]){
			return;
		}

		InputStream input = ImageUtils.BitmapToStream(800, 800, filePath);
		if(input == null){
			ToastUtil.showToastShort(getActivity(), "图片可能过大或已经损坏");
			uploadHandler.sendEmptyMessage(1);
			return;
		}

		requestInProgress[3] = true;
		showLoading();

		com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
		params = HttpHelper.customSignRequestParamsEC(params);

		// The temporary file goes into the app cache directory and keeps the source file name.
		// Flag 3 routes the reply to showDataView or to the error handlers.
		File temp_file = FileUtils.Stream2File(input, app.cacheDir + filePath.substring(filePath.lastIndexOf("/") + 1));
		try {
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("img", temp_file);

		HttpHelper.postCustomFixedParams(uploadUrl, params, 3, this);
	}

	//上传前用图片md5检测是否已上传
	private void uploadImageFile(String filePath){
		LogUtil.i("upload img md5 path = " + filePath);

		// Returns early while slot 1 is busy. An unreadable image is dropped from the queue here,
		// because the head has not been removed yet.
		if(requestInProgress[1]){
			return;
		}

		InputStream input = ImageUtils.BitmapToStream(800, 800, filePath);
		if(input == null){
			ToastUtil.showToastShort(getActivity(), "图片可能过大或已经损坏");
			pendingPaths.remove(0);
			uploadHandler.sendEmptyMessage(1);
			return;
		}

		requestInProgress[1] = true;
		showLoading();

		File img = FileUtils.Stream2File(input, uploadCacheDir + "/upload_cache_image.jpg");
		try {
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hashes a re-encoding made the same way uploadImageStream makes its upload (bounded to
		// 800 by 800), not the original file.
		String md5 = com.yixia.camera.util.FileUtils.calculateMD5(img);

		com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
		params.put("file_sign", md5);

		com.lzy.okgo.model.HttpParams requestParams = HttpHelper.customSignRequestParamsEC(params);
		HttpHelper.postCustomFixedParams(checkUrl, requestParams, 1, this);
	}

	/**
	 * Does nothing until loadData has found the refresh layout.
	 */
	public void refreshWebview(){
		if(refreshLayout != null){
			refreshLayout.autoRefresh();
		}
	}

	/**
	 * Message 0 is posted 30 seconds after each page start and removed once progress passes 60. If
	 * it fires, the page is treated as failed, like onReceivedError, and the progress bar is also
	 * hidden.
	 */
	Handler loadTimeoutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dismissLoading();

				loadFailed = true;
				errorLayout.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
			}
		}
	};
}
