package com.ixvivel.ec.ui.discovery;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.cache.model.ApiResponse;
import com.ixvivel.dialog.DialogUtils;
import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.ECApplication;
import com.ixvivel.ec.R;
import com.ixvivel.ec.adapter.feed.RewardAdapter;
import com.ixvivel.ec.model.ParamItem;
import com.ixvivel.ec.model.ad.AdInfo;
import com.ixvivel.ec.model.data.OrderInfo;
import com.ixvivel.ec.model.data.VideoListItem;
import com.ixvivel.ec.model.data.VideoSummary;
import com.ixvivel.ec.support.DisplayHeights;
import com.ixvivel.ec.support.ShareDialog;
import com.ixvivel.ec.support.WechatPay;
import com.ixvivel.ec.support.alipay.AlipayManager;
import com.ixvivel.ec.support.alipay.PayResult;
import com.ixvivel.ec.support.proxy.HttpProxy;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.libs.crypto.DesCipher;
import com.ixvivel.libs.photos.PhotoDialogs;
import com.ixvivel.libs.photos.PhotoPicker;
import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.share.ShareHelper;
import com.ixvivel.libs.share.callback.ShareCallback;
import com.ixvivel.libs.share.wechat.WeChatShareHelper;
import com.ixvivel.libs.util.AnimUtils;
import com.ixvivel.libs.util.AppUtils;
import com.ixvivel.libs.util.ChannelUtils;
import com.ixvivel.libs.util.FileHelper;
import com.ixvivel.libs.util.FileUtils;
import com.ixvivel.libs.util.ImageBigDialog;
import com.ixvivel.libs.util.ImageUtils;
import com.ixvivel.libs.util.InputUtils;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.NetworkUtils;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.util.VersionUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class VideoDetailActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    /**
     * Folder that saveImage downloads into. The path is built once, when the class loads, from the
     * external storage root.
     */
    private static final String DCIM_DIR = Environment.getExternalStorageDirectory() + "/DCIM";

    /**
     * Set to true in onPause. The share and review dismiss listeners only resume an unfinished ad
     * while this is still false.
     */
    boolean paused;

    /**
     * Main player view. resetVideoView replaces it with a new instance for every fresh start, and
     * onCompletion removes it from videoContainer.
     */
    private IjkVideoView videoView;
    private FrameLayout videoContainer;
    private IMediaPlayer mediaPlayer;

    private ImageView backButton;
    private ImageView shareButton;
    private ImageView fullscreenButton;         // 全屏
    private ImageView playButton;               // 播放
    private SimpleDraweeView placeholderImage;  // 占位图
    private ImageView dimView;
    private TextView startTimeText;
    private TextView endTimeText;
    private SeekBar progressSeekBar;
    private RelativeLayout mediaController;     // 媒体控制视图
    /**
     * Progress loop that reposts itself every 250 ms on progressHandler. onPrepared starts it;
     * completion, error, newvideo and exit remove it.
     */
    private Runnable progressUpdater;
    /**
     * Hides the overlay controls. Most interactions post it with a 3 s delay, so controls fade out
     * after the user stops touching.
     */
    private Runnable hideControlsRunnable;      // 媒体控制器隐藏
    private long videoDuration;                 // 视频时长
    private VideoSummary videoDetail;
    /**
     * Raw text after "show_share_btn?" in the page's scheme link, still URL-encoded. It is cleared
     * on every page start, and onShareClicked and showEndStateFullscreen decode it.
     */
    private String shareInfo;               // 点击分享时传入的参数
    /**
     * 1 once the current page has sent show_share_btn, otherwise 0. onPageStarted resets it, so
     * each page must ask again for the share icon.
     */
    private int showShareFlag;              // 是否显示分享按钮
    private Dialog picDialog;
    /**
     * Cookie domains filled in by initCookies. jsHandler also checks the current page URL against
     * this list before goNativeActivity may launch an activity.
     */
    private ArrayList<String> domainList = new ArrayList<>();   // 写 cookie 的域名：app 自己的页面
    private ChromeClient chromeClient;

    /**
     * True only when handleJson for request 4 got an AdInfo whose show type is "img" or "video".
     * It stays true until a video ad ends or fails.
     */
    private boolean hasAd;                  // 广告是否存在
    /**
     * Set in tryStartPlayback from the ad's show type. The lifecycle, dialog and dismiss code all
     * branch on it together with hasAd.
     */
    private int adType;                     // 广告类型 0 图片 1 视频
    private IjkVideoView adVideoView;
    private SimpleDraweeView adImage;
    private TextView adRemainText;
    private ImageView adFullscreenButton;
    private ImageView adBackButton;
    /**
     * The ad stub is inflated once, by showAdViews. After that adContainer is non-null and the ad
     * views are reused.
     */
    private ViewStub adStub;
    private View adContainer;

    private LinearLayout progressLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout shareLayout;         // 分享视图
    private ProgressBar loadingBar;
    private RelativeLayout otherViewLayout;     // 除了视频被替换为全屏的View

    private WebView webView;
    private LinearLayout errorLayout;
    private TextView errorText;

    private String videoUrl;                    //  视频地址
    private String videoId;                     //  视频Id
    private int videoDurationSec;               //  视频时长
    private String videoType;                   //  视频播放频道id
    private String videoCover;                  //  视频封面图
    private String webUrl;
    private String tag;
    private String videoTitle;

    private SimpleDraweeView recommendCover1;
    private TextView recommendTitle1;
    private RelativeLayout recommendItem2;
    private SimpleDraweeView recommendCover2;
    private TextView recommendTitle2;
    private RelativeLayout recommendItem3;
    private SimpleDraweeView recommendCover3;
    private TextView recommendTitle3;
    private List<VideoListItem> recommendList;
    private OrderInfo rewardInfo;
    private PopupWindow popupWindow;
    private View popupView;
    private TextView popupText;
    /**
     * pageError is set by load errors, by empty or blank navigations and by the 30 s watchdog.
     * While it is true, onProgressChanged does not bring the WebView back.
     */
    private boolean pageError;
    private boolean pageStarted;
    private View adView;
    private AdInfo adInfo;

    /**
     * Bounds for drag resizing in dispatchTouchEvent. adjustVideoLayout recomputes both from the
     * current resolution.
     */
    private int normalHeight;
    private int maxVideoHeight;
    /**
     * Touch positions from the previous event. Y is used to measure each drag step; the raw screen
     * coordinates are tested against the video rectangle.
     */
    private float lastTouchY;
    private float currentTouchY;
    private float lastTouchRawX;
    private float lastTouchRawY;

    /**
     * A non-empty uploadUrl switches picker results to the native upload pipeline. When it is
     * empty, results go back to the WebView file chooser callback.
     */
    private String uploadUrl;
    private int uploadLimit;
    private String checkUrl;
    private int cropWidth;
    private int cropHeight;
    /**
     * Upload queue consumed from the front. Each path is removed once it has either been matched
     * by checksum or sent as an upload.
     */
    private ArrayList<String> pendingPaths;
    /**
     * Results in upload order. Each entry is already a JSON value, so joining them with commas
     * inside brackets forms the array handed to the page.
     */
    private ArrayList<String> uploadedUrls;
    private String callbackName;
    /**
     * When true, the review dialog stays open after Send. The page must then close it itself
     * through receiptEditText with is_close.
     */
    private boolean receiptRequired;
    private boolean videoPreparing;             // 视频是否正在准备
    private FrameLayout loadingFrame;
    /**
     * False from page start until onPageFinished. playVideo refuses a fresh start while it is
     * false, which keeps video from starting before the page has loaded.
     */
    private boolean pageLoaded;
    private LinearLayout rewardLayout;
    private LinearLayout replayLayout;
    private LinearLayout shareBtnLayout;
    private LinearLayout recommendLayout;
    private RelativeLayout recommendItem1;

    private Dialog reviewDialog;
    private View reviewView;
    private EditText reviewEditText;
    private TextView reviewTitle;
    private String shareLink;
    private String shareTitle;
    private String shareIntro;
    private String shareImage;
    private Dialog rewardDialog;
    /**
     * Kept so that wechatPayReceiver can echo the same trade number back to the page in its
     * success or failure callback.
     */
    private String tradeNo;
    /**
     * Makes sure the pay receiver is registered at most once. onDestroy unregisters it.
     */
    private boolean wechatReceiverRegistered;
    private String loginGoalUrl;
    /**
     * Read from the page's share data. shareCallback uses it to decide whether to call the page,
     * report to the server, do both, or do neither.
     */
    private String callbackType;
    private String contentType;
    private String articleId;
    private ProgressDialog saveDialog;
    /**
     * Marks that the user chose an option, or pressed Send, in a picker or review dialog. The
     * dismiss listeners then do not treat the dismissal as a cancel.
     */
    private boolean picPicked;

    //一部分参数
    final int fileChooserRequestCode = 2201;
    /**
     * Folder for the scaled copies of images taken for the WebView chooser and for the checksum
     * upload; files there are overwritten on every use.
     */
    public final String cacheDir = Environment.getExternalStorageDirectory().toString() + "/jky" + "/webusecamora";

    // handler 部分
    final int MSG_INIT_PLAYER = 100;
    /**
     * Codes for PlaybackHandler messages. MSG_INIT_PLAYER is a self-repeating icon refresh, and
     * MSG_AD_COUNTDOWN ticks once a second while an ad is shown.
     */
    final int MSG_AD_END = 200;
    final int MSG_AD_COUNTDOWN = 202;
    final int MSG_WIFI_PROMPT = 204;

    /**
     * Prefix of the in-app link scheme. Both handleUrlScheme and the links built natively for
     * login, share and newvideo depend on it.
     */
    final String schemePrefix = "jkyprotocol://";
    /**
     * resetVideoView replaces this handler, so progressUpdater is always posted on and removed
     * from the current instance.
     */
    private Handler progressHandler = new Handler();
    private Handler hideHandler = new Handler();
    /**
     * Created on the main thread during construction, so its ad countdown, ad end and icon-refresh
     * work runs on the UI thread.
     */
    private PlaybackHandler playbackHandler = new PlaybackHandler();
    /**
     * Aspect ratio key. initData overwrites it with the intent extra, which is null when the extra
     * is missing. Only "16:9" shows the fullscreen buttons, and image ads pick "1:1" and "4:5"
     * variants by it.
     */
    private String resolution = "16:9";
    private int clickCount = 0;
    private int bufferCount = 0;
    private boolean playStarted = false;
    private boolean fullscreen = false;                 // 是否全屏
    private boolean playCompleted = false;              // 视频是否播放完成
    private boolean dialogShowing = false;
    private boolean seeking = false;
    private boolean wasPlayingOnPause = false;          // 记住onPause之前是否播放了，在onResume中恢复
    private boolean wasPlaying = false;
    /**
     * Set when the user left for a share target or picker while the video was playing. onResume
     * then restarts playback once and clears the flag.
     */
    private boolean needResume = false;
    /**
     * Last known position in ms, refreshed every progress tick. After a playback error, playVideo
     * seeks back to it.
     */
    private long lastPosition = 0;
    private boolean shareInProgress = false;
    private boolean playError = false;
    private boolean adCompleted = false;            // 广告是否播放完成
    private boolean adCountdownEnded = false;       // 图片广告倒计时是否结束
    /**
     * Seconds left for an image ad. tryStartPlayback fills it from the ad's show duration, and
     * each MSG_AD_COUNTDOWN tick decrements it.
     */
    private long adCountdown = 0;
    /**
     * User consent to play over a non-Wi-Fi connection. While it is false, tryStartPlayback only
     * shows the cover with a play button.
     */
    private boolean mobileDataAllowed = false;

    /**
     * Codes for jsHandler messages sent by JsBridge. They only need to differ from one another
     * within jsHandler.
     */
    private final int MSG_COPY_TEXT = 2;
    private final int MSG_SHARE_DIALOG = 3;
    private final int MSG_SHARE = 4;
    private final int MSG_GO_NATIVE = 5;
    private final int MSG_IMAGE_BIG = 6;
    private final int MSG_LOGIN = 7;
    private final int MSG_LOGOUT = 8;
    private final int MSG_GO_TAB = 9;
    private final int MSG_OPEN_QQ = 10;
    private final int MSG_OPEN_QQ_GROUP = 11;
    private final int MSG_REFRESH = 12;
    private final int MSG_WECHAT_CHECK = 13;

    private final int MSG_ALIPAY = 20;
    private final int MSG_WECHAT_PAY = 21;
    private final int MSG_WECHAT_UNIFY_PAY = 221;
    private final int MSG_XN_CHAT = 23;
    private final int MSG_SHOW_SOURCE = 24;
    private final int MSG_IMAGE_SAVE = 25;
    private final int MSG_REFRESH_TAB = 26;
    private final int MSG_UPLOAD_IMAGE = 180;
    private final int MSG_SHOW_EDIT_TEXT = 181;
    private final int MSG_RECEIPT_EDIT_TEXT = 182;


    /**
     * Shows the controls used while playing: a pause icon, the back arrow and the progress bar.
     * Type "-5" never shows the share icon; other types show it only after the page has sent
     * show_share_btn.
     */
    private void showPlayingControls() {
        playButton.setVisibility(View.GONE);
        backButton.setImageResource(R.drawable.ic_index_video_back);
        backButton.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.GONE);
        if (!"-5".equals(videoType)) {
            if (showShareFlag == 1) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        } else {
            shareButton.setVisibility(View.GONE);
        }

        progressLayout.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.ic_index_video_pause);
        mediaController.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: clients and the bridge are attached before the user agent is changed, and
     * cookies go last because setAcceptThirdPartyCookies needs this webView. JavaScript, DOM
     * storage and databases are on, mixed content is blocked from API 21 on, and geolocation
     * requests are answered by ChromeClient.
     */
    @SuppressLint("NewApi")
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);                    // Enable Javascript
        settings.setAllowFileAccess(true);                      // Allow the file to read
        settings.setUseWideViewPort(true);                      // Let the WebView load the larger page
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDatabaseEnabled(true);
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dir);

        settings.setDomStorageEnabled(true);

        // Binding webview eventhandler
        initWebViewClient();

        //Binding chromeclient eventhandler
        initWebChromeClient();
        initDownloadListener();
        // Page scripts reach JsBridge as window.jkyjs. Its methods run on a WebView background
        // thread, which is why each one only posts a message to jsHandler.
        webView.addJavascriptInterface(new JsBridge(), "jkyjs");

        // Runs after the other settings so that the marker is appended to the platform default
        // agent string.
        appendUserAgent(settings);

        // Writes login and app cookies for every domain in domainList before the first loadUrl in
        // onCreate.
        initCookies();
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new PageClient());
    }

    private void initWebChromeClient() {
        chromeClient = new ChromeClient();
        webView.setWebChromeClient(chromeClient);
    }

    // 下载链接交给系统打开
    private void initDownloadListener() {

        // Any page download is handed to whichever app handles ACTION_VIEW for the URL. If none
        // can, or the URI is unusable, the exception is only printed.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                try {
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
     * Tracks page state, shows the loading and error views, and routes every navigation through
     * shouldOverrideUrlLoading.
     */
    class PageClient extends WebViewClient {

        /**
         * A finished page is the trigger for playback: pageLoaded becomes true, and
         * tryStartPlayback runs again in case the network consent arrived earlier.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingFrame.setVisibility(View.GONE);
            LogUtil.e("TAG", "on page finish " + url);

            pageLoaded = true;
            tryStartPlayback();
        }

        /**
         * Every new page resets the share state and starts a 30 s watchdog. Unless
         * onProgressChanged cancels it by passing 60 %, the watchdog shows the network error view.
         */
        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoaded = false;
            loadingFrame.setVisibility(View.VISIBLE);
            LogUtil.i("onPageStarted url=" + url);
            shareInfo = null;
            showShareFlag = 0;
            shareButton.setVisibility(View.GONE);
            pageStarted = true;
            webErrorHandler.sendEmptyMessageDelayed(0, 30 * 1000);
            pageError = false;
        }

        /**
         * Replaces the page with the error layout. The retry button in doClickAction reloads the
         * page, or loads webUrl if no URL was ever set.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.e("onReceivedError：" + description);
            loadingFrame.setVisibility(View.GONE);
            pageError = true;
            errorText.setText("网络出错，请检查网络设置");
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            LogUtil.e("onReceiver ssl Error " + error.getPrimaryError());
            // 证书错误时不继续加载
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Always returns true, so the WebView itself never navigates. Checks run in order: empty
         * or blank URL, same-page curpageload, in-app schemes, and finally any other URL opened in
         * a separate web screen.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.e("shouldOverrideUrlLoading = " + url);
            // An empty or about:blank target is treated as "no data" and the page is hidden.
            if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
                pageError = true;
                errorText.setText("暂无数据");
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                return true;
            }

            // curpageload carries an encoded URL after "?". It is decoded and loaded in this
            // WebView only if its host equals the current page's host; otherwise it is dropped,
            // but still consumed.
            if (url.startsWith("jkyprotocol://curpageload")) {
                String loadUrl = url.substring(url.indexOf("?") + 1);
                LogUtil.i("shouldOverrideUrlLoading loadUrl1 = " + loadUrl);
                try {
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

            // Scheme, tel: and sms: links are handled natively. Only when handleUrlScheme returns
            // false does the URL open externally.
            if (handleUrlScheme(view, url)) {
                return true;
            }

            // 跳转外部链接
            PageNavigator.toAppWebview(VideoDetailActivity.this, url, null);
            return true;
        }
    }

    /**
     * Handles the page's file inputs and JS dialogs. It keeps whichever chooser callback the
     * WebView gave it, single-Uri before API 21 and Uri array from 21 on, and callers pick the
     * matching setter by SDK_INT.
     */
    @SuppressLint("NewApi")
    public class ChromeClient extends WebChromeClient {
        /**
         * Pending chooser callbacks. Each chooser must be completed through setOnReceiveValue or
         * setOnReceiveValues, with null on cancel, or the page's file input stays waiting.
         */
        private ValueCallback<Uri> uploadMessage;
        private ValueCallback<Uri[]> uploadMessages;

        public ValueCallback<Uri> getUploadMessage() {
            return uploadMessage;
        }

        // For 3.0++ Devices
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            // Image accept types open the photo dialog; anything else opens the system document
            // picker.
            LogUtil.i("openFileChooser 3.0--4.0 acceptType = " + acceptType);
            this.uploadMessage = uploadMsg;
            if (acceptType != null && acceptType.startsWith("image/")) {
                openPicPicker();
            } else {
                openFilePicker();
            }
        }

        // For 4.0++ devices
        public void openFileChooser(ValueCallback<Uri> uploadGetUrl,
                                    String acceptType, String capture) {
            // Same routing as the two-argument form; the capture hint is not used.
            LogUtil.i("openFileChooser 4.0++ acceptType = " + acceptType);
            LogUtil.i("openFileChooser 4.0++execute" + acceptType);
            this.uploadMessage = uploadGetUrl;
            if (acceptType != null && acceptType.startsWith("image/")) {
                openPicPicker();
            } else {
                openFilePicker();
            }
        }

        // For 5.0++ devices
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            LogUtil.i("openFileChooser 5.0++");
            String type = "image/*";
            if (fileChooserParams != null) {
                LogUtil.i("fileChooserParams is not null");
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes != null && acceptTypes.length > 0) {
                    type = acceptTypes[0];
                }
            }
            LogUtil.i("openFileChooser 5.0++execute  acceptType = " + type);
            this.uploadMessages = filePathCallback;
            if (type != null && type.startsWith("image/")) {
                openPicPicker();
            } else {
                openFilePicker();
            }
            return true;
        }

        /**
         * Completes the callback from before API 21 with the picked Uri, or with null to cancel.
         */
        public void setOnReceiveValue(Uri uri) {
            if (uri != null) {
                uploadMessage.onReceiveValue(uri);
            } else {
                uploadMessage.onReceiveValue(null);
            }
        }

        /**
         * From API 21 on, the Uri array is built from the picker result Intent. A null Intent
         * cancels.
         */
        public void setOnReceiveValues(Intent intent) {
            if (intent != null) {
                uploadMessages.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(Activity.RESULT_OK, intent));
            } else {
                uploadMessages.onReceiveValue(null);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Geolocation is always denied and the answer is not remembered, so the page is asked
            // again on its next request.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * Expects the alert text to be URL-encoded JSON with "msg" and "btn" and shows it in the
         * app's own dialog. If decoding or parsing fails, the default alert is shown. The play
         * state is captured before the pause so that OK can restore it.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, final String message,
                                 final JsResult result) {
            LogUtil.i("message = " + message);
            wasPlaying = videoView.isPlaying() || videoPreparing;

            // json holds the decoded text so that the fallback alert after a JSON failure shows
            // readable text rather than the encoded form.
            String json = null;
            try {
                json = URLDecoder.decode(message, "utf-8");
            } catch (Exception e) {
                json = message;
                return super.onJsAlert(view, url, json, result);
            }
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                String msg = jsonObject.optString("msg");
                String btn = jsonObject.optString("btn");
                // The video pauses only after the JSON has parsed; a fallback alert leaves
                // playback running.
                videoView.pause();
                DialogUtils.showDialog(VideoDetailActivity.this, null, msg, btn, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {
                            LogUtil.i("alert btn onclick");
                            result.confirm();
                            if (wasPlaying) {
                                videoView.start();
                            } else {
                                videoView.pause();
                            }
                        }
                    }
                }, false);
                return true;
            } catch (Exception e) {

            }
            return super.onJsAlert(view, url, json, result);
        }

        /**
         * Same message format as onJsAlert, with "btn_ok" and "btn_cancel". OK confirms the
         * result; the cancel listener cancels it and restores the earlier play state.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url,
                                   final String message, final JsResult result) {
            wasPlaying = videoView.isPlaying() || videoPreparing;
            // Unlike onJsAlert, this pauses before parsing, so a fallback confirm also leaves the
            // video paused.
            videoView.pause();
            String json = null;
            try {
                json = URLDecoder.decode(message, "utf-8");
            } catch (Exception e) {
                json = message;
                return super.onJsConfirm(view, url, json, result);
            }
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                String msg = jsonObject.optString("msg");
                String btnOk = jsonObject.optString("btn_ok");
                String btnCancel = jsonObject.optString("btn_cancel");
                DialogUtils.showDialog(VideoDetailActivity.this, null, msg, btnOk, btnCancel, new View.OnClickListener() {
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
                        if (wasPlaying) {
                            videoView.start();
                        } else {
                            videoView.pause();
                        }
                    }
                });
                return true;
            } catch (Exception e) {

            }
            return super.onJsConfirm(view, url, json, result);
        }

        /**
         * Shows a native input dialog filled with the page's default value. OK confirms with the
         * typed text; Cancel and a back press both cancel, so the result is settled whichever way
         * the dialog closes.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("温馨提示").setMessage(message);
            final EditText et = new EditText(view.getContext());
            et.setSingleLine();
            et.setText(defaultValue);
            b.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm(et.getText().toString());
                        }
                    })
                    .setNeutralButton("取消",
                            new DialogInterface.OnClickListener() {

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
            b.create().show();
            return true;
        }

        /**
         * Progress above 60 % counts as a good load: the page is shown again and the 30 s watchdog
         * is cancelled. A page already marked as failed stays hidden.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtil.i("url = " + view.getUrl());
            LogUtil.i("newProgress = " + newProgress);
            if (newProgress > 60 && !pageError) {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webErrorHandler.removeMessages(0);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }

    /**
     * Opens a chooser for any openable file, with the result returned under
     * fileChooserRequestCode.
     */
    private void openFilePicker() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // If no picker app exists, the pending chooser callback is completed with null right away
        // so the page is not left waiting.
        try {
            startActivityForResult(Intent.createChooser(i, "请选择"), fileChooserRequestCode);
        } catch (Exception e) {
            ToastUtil.showToastShort(VideoDetailActivity.this, "暂未安装文件选择工具");
            if (Build.VERSION.SDK_INT >= 21) {
                chromeClient.setOnReceiveValues(null);
            } else {
                chromeClient.setOnReceiveValue(null);
            }
        }
    }

    /**
     * Opens the camera or gallery dialog for an image input. The play state is captured before
     * pausing, and picDismissListener later resumes playback or cancels the chooser.
     */
    private void openPicPicker() {
        picDialog = PhotoDialogs.makeDialogForGetPic(this, picClickListener, picDismissListener);
        picDialog.show();
        wasPlaying = videoView.isPlaying() || videoPreparing;
        dialogShowing = true;
        videoView.pause();
    }

    /**
     * Screen rectangle of a view, in the same raw coordinates as MotionEvent.getRawX and getRawY.
     * dispatchTouchEvent uses it to test whether a drag began on the video.
     */
    private RectF getViewRect(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        return new RectF(loc[0], loc[1], loc[0] + view.getWidth(),
                loc[1] + view.getHeight());
    }

    /**
     * Creates a reward order using request slot 7, and the reply arrives in handleJson type 7.
     * pay_type asks for WeChat ("1") when that client is installed and Alipay ("2") otherwise; the
     * reply's own pay_type picks the flow.
     */
    private void requestReward(float amount) {
        if (requestInProgress[7]) {
            return;
        }
        showLoading();
        requestInProgress[7] = true;

        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        params.put("vid", videoId);
        if (app.loggedIn) {
            params.put("token", "xht_" + app.userInfo.getXn().getUid());
        }
        params.put("amount", String.valueOf(amount));
        params.put("os", "2");
        // The amount goes as its float text, so a tap on 0.01 sends "0.01".
        params.put("pay_type", WechatPay.getInstance(this).isInstall() ? "1" : "2");

        // Parameters are signed after all fields are added, so any later put would not be covered
        // by the signature.
        params = HttpHelper.customSignRequestParamsEC(params);

        HttpHelper.getCustomFixedParams(app.urlConfig.getRewardAdd(), params, 7, this);
    }

    /**
     * Stops and releases the main player so only the ad renders. A video ad streams through the
     * local proxy, and its completion or error both end the ad the same way. An image ad is chosen
     * by resolution. In both cases the countdown loop starts and a tap opens the ad link.
     */
    private void showAd(int adType, final AdInfo info) {
        LogUtil.e("YES play AD - adType :" + adType + " adUrl : " + info.getImgUrl() + " extUrl : " + info.getLinkUrl());
        dimView.setVisibility(View.GONE);
        placeholderImage.setVisibility(View.GONE);
        mediaController.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
        if ("16:9".equals(resolution)) {
            adFullscreenButton.setVisibility(View.VISIBLE);
        } else {
            adFullscreenButton.setVisibility(View.GONE);
        }

        // Releasing here means playVideo must later build a new player, which happens because
        // playStarted is still false.
        if (videoView != null) {
            videoView.setRender(0);
            videoView.pause();
            videoView.release(true);
        }
        if (adType == 1) {
            adImage.setVisibility(View.GONE);
            adVideoView.setVisibility(View.VISIBLE);
            adCompleted = false;
            // The ad video is read through the local HTTP proxy URL rather than the remote
            // address.
            String proxyUrl = getVideoProxy().getProxyUrl(info.getVideoUrl());
            adVideoView.toggleRender();
            adVideoView.setVideoPath(proxyUrl);
            adVideoView.start();
            adVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    adVideoView.setRender(0);
                    adCompleted = true;
                    playbackHandler.sendEmptyMessage(MSG_AD_END);
                    hasAd = false;
                }
            });
            adVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    adVideoView.setRender(0);
                    adCompleted = true;
                    playbackHandler.sendEmptyMessage(MSG_AD_END);
                    hasAd = false;
                    return true;
                }
            });
        } else if (adType == 0) {
            adVideoView.setVisibility(View.GONE);
            adCountdownEnded = false;
            // resolution "1:1" uses the 1x1 image, "4:5" the 4x5 image, and anything else,
            // including null, the default image URL.
            String adImage = "1:1".equals(resolution) ? info.getImgRes1x1() : "4:5".equals(resolution) ? info.getImgRes4x5() : info.getImgUrl();
            LogUtil.e("AD_PIC", adImage);
            this.adImage.setImageURI(Uri.parse(adImage == null ? "" : adImage));
            this.adImage.setVisibility(View.VISIBLE);
        }

        // For image ads the first tick runs at once, so with a duration of 5 the text reads 4,
        // then 3, 2, 1 and 0 at one-second steps before the main video starts.
        playbackHandler.sendEmptyMessage(MSG_AD_COUNTDOWN);

        // A tap anywhere on the ad opens its link in the in-app web screen titled with the promo
        // label.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.toAppWebActivity(VideoDetailActivity.this, info.getLinkUrl(), "推广链接");
            }
        });
    }

    /**
     * Runs playback timing on the main thread: the repeating play/pause icon sync, the end of an
     * ad, the ad countdown and a deferred network check.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Resyncs the play icon every 500 ms for as long as the loop runs. resetVideoView
                // removes any pending copy before sending a new one, so only one loop exists.
                case MSG_INIT_PLAYER:
                    if (videoView.isPlaying()) {
                        playButton.setImageResource(R.drawable.ic_index_video_pause);
                    } else {
                        playButton.setImageResource(R.drawable.ic_index_video_play);
                    }
                    sendEmptyMessageDelayed(MSG_INIT_PLAYER, 500);
                    break;
                // Reports the ad view, hides the ad layer, shows the spinner and starts the main
                // video. playStarted is still false here, so playVideo takes its fresh-start
                // branch.
                case MSG_AD_END:
                    reportAdRead();
                    dimView.setVisibility(View.VISIBLE);
                    mediaController.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.GONE);
                    playVideo(videoUrl);
                    break;
                case MSG_AD_COUNTDOWN:
                    // Video ad: shows the seconds left within the current minute. For example,
                    // 15000 − 3200 = 11800 ms gives "11". The tick repeats until the completion or
                    // error listener clears hasAd.
                    if (hasAd && adType == 1) {
                        String text = "广告时间<font color='#fff448'>" + formatSeconds((adVideoView.getDuration() - adVideoView.getCurrentPosition())) + "</font>秒";
                        adRemainText.setText(Html.fromHtml(text));
                        sendEmptyMessageDelayed(MSG_AD_COUNTDOWN, 1000);
                    }
                    if (!hasAd || adType != 0) {
                        return;
                    }
                    // Image ad: counts down by one per tick. At zero, adCountdownEnded is set and
                    // the main video is started through MSG_AD_END.
                    adCountdown--;
                    String text = "广告时间<font color='#fff448'>" + adCountdown + "</font>秒";
                    adRemainText.setText(Html.fromHtml(text));
                    if (adCountdown > 0) {
                        sendEmptyMessageDelayed(MSG_AD_COUNTDOWN, 1000);
                    } else {
                        adCountdownEnded = true;
                        removeMessages(MSG_AD_COUNTDOWN);
                        // 图片广告倒计时结束，开始播放视频
                        sendEmptyMessage(MSG_AD_END);
                    }
                    break;
                // Lets a network check be queued through the handler rather than called directly.
                case MSG_WIFI_PROMPT:
                    checkNetworkForPlay();
                    break;
            }

        }
    }

    /**
     * Scales the chosen picture to fit 800×800, saves it over a fixed cache file and returns that
     * file's Uri to the pending WebView chooser. An empty path or any exception completes the
     * chooser with null after a toast.
     */
    private void handleChosenImage(Intent data, String picturePath) {
        try {
            if (TextUtils.isEmpty(picturePath)) {
                ToastUtil.showToastShort(VideoDetailActivity.this, "图片加载失败，请重试");
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValues(null);
                } else {
                    chromeClient.setOnReceiveValue(null);
                }
                return;
            }
            // Scaling keeps large gallery or camera images small before the page receives them.
            Bitmap bitmap = ImageUtils.getSizedBitmap(800, 800, picturePath);
            FileHelper.saveBmpToSDCard(bitmap, 100, cacheDir, "upload_image_cache_small.jpg");
            // The bitmap is freed once written, because only the saved file is passed on.
            bitmap.recycle();
            Uri fileUri = Uri.fromFile(new File(cacheDir + File.separator + "upload_image_cache_small.jpg"));
            // Camera results can come back with no Intent, and from API 21 on a fresh Intent is
            // needed to carry the Uri into FileChooserParams.parseResult.
            if (data == null) {
                data = new Intent();
            }
            data.setData(fileUri);
            if (Build.VERSION.SDK_INT >= 21) {
                chromeClient.setOnReceiveValues(data);
                return;
            }
            chromeClient.setOnReceiveValue(fileUri);
        } catch (Exception e) {
            ToastUtil.showToastShort(VideoDetailActivity.this, "图片加载失败，请重试");
            if (Build.VERSION.SDK_INT >= 21) {
                chromeClient.setOnReceiveValues(null);
            } else {
                chromeClient.setOnReceiveValue(null);
            }
            e.printStackTrace();
        }
    }

    /**
     * Appends an app marker with the version code so pages can detect the app. For example, with
     * version code 57 it adds " zhjky_xht_57 safari webkit;" to the default agent.
     */
    private void appendUserAgent(WebSettings settings) {
        String oldAgent = settings.getUserAgentString();
        String newAgent = oldAgent
                + " zhjky_xht_" + VersionUtils.getCurrentVersionCode(this)
                + " safari webkit;";
        settings.setUserAgentString(newAgent);
    }

    /**
     * Leaves fullscreen, copies the item's fields, then hands its link URL to handleUrlScheme.
     * Only a link that starts with the scheme prefix takes effect; a newvideo link then reloads
     * everything from its own JSON.
     */
    private void playRecommendVideo(VideoListItem video) {
        if (fullscreen) {
            changeFullscreen();
        }
        videoId = video.getId();
        videoTitle = video.getTitle();
        videoDurationSec = video.getVideo_duration();
        videoCover = video.getVideo_cover();
        webUrl = video.getLink_url();
        handleUrlScheme(webView, webUrl);
    }

    /**
     * First step for each queued image: it is compressed, written to a cache file, and its MD5 is
     * sent to checkUrl through slot 1. handleJson type 1 either records a stored URL or falls back
     * to a direct upload.
     */
    private void uploadImageByMd5(String imagePath) {
        LogUtil.i("upload img md5 path = " + imagePath);
        if (requestInProgress[1]) {
            return;
        }
        // A null stream means the image could not be read or scaled. uploadHandler message 2 then
        // moves on to the direct-upload step.
        InputStream inputStream = ImageUtils.BitmapToStream(800, 800, imagePath);
        if (inputStream == null) {
            ToastUtil.showToastShort(this, "图片可能过大或已经损坏");
            uploadHandler.sendEmptyMessage(2);
            return;
        }
        requestInProgress[1] = true;
        showLoading();
        File file = FileUtils.Stream2File(inputStream, cacheDir + "/upload_cache_image.jpg");
        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The checksum is taken from the compressed file, so it matches what uploadImage would
        // send, not the original file.
        String md5 = com.yixia.camera.util.FileUtils.calculateMD5(file);

        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        params.put("file_sign", md5);
        params = HttpHelper.customSignRequestParamsEC(params);

        HttpHelper.postCustomFixedParams(checkUrl, params, 1, this);
    }

    /**
     * Shows the share sheet from the page's shareInfo JSON. That JSON is used as given, with no
     * URL decoding. "images_url" is optional and is left null when missing or malformed; any other
     * parse failure shows a toast.
     */
    private void showShareDialog(String shareType, String shareInfo) {
        try {
            LogUtil.i("shareDialog shareType:" + shareType);
            LogUtil.i("shareDialog shareInfo:" + shareInfo);
            org.json.JSONObject object = new org.json.JSONObject(shareInfo);
            String title = object.optString("title");
            String intro = object.optString("intro");
            String link = object.optString("link");
            String image = object.optString("image");
            String tip = object.optString("tip");
            List<String> imgUrl = null;
            // The optional image list feeds the multi-image share mode and its hint text.
            try {
                imgUrl = com.alibaba.fastjson.JSONArray.parseArray(object.getString("images_url"), String.class);
            } catch (Exception e) {
            }
            ShareDialog.getInstance()
                    .setShareType(shareType)
                    .setDuotuHint(tip)
                    .setDuotuShreEvent(shareEventListener)
                    .showShareDialogSell(this, link, title, intro, image, imgUrl, shareCallback);
        } catch (Exception e) {
            showToastIcon("分享信息获取失败");
            e.printStackTrace();
        }
    }

    /**
     * Shares straight to a target without a sheet: "wechat" calls wechatShare with 0 and
     * "wechat_friend" with 1. "wechat_system" needs "images_url", and if it is missing, getString
     * throws and the failure toast is shown. Other types do nothing.
     */
    private void shareToPlatform(String shareType, String shareInfo) {
        try {
            LogUtil.i("shareType:" + shareType);
            LogUtil.i("shareInfo:" + shareInfo);
            org.json.JSONObject object = new org.json.JSONObject(shareInfo);
            String title = object.optString("title");
            String intro = object.optString("intro");
            String link = object.optString("link");
            if ("wechat".equals(shareType)) {
                String image = object.optString("image");
                new WeChatShareHelper(this).wechatShare(0, link, title, intro, image);
                return;
            }
            if ("wechat_friend".equals(shareType)) {
                String image = object.optString("image");
                new WeChatShareHelper(this).wechatShare(1, link, title, intro, image);
                return;
            }
            if ("wechat_system".equals(shareType)) {
                List<String> imgUrl = com.alibaba.fastjson.JSONArray.parseArray(object.getString("images_url"), String.class);
                String tip = object.optString("tip");
                ShareDialog.getInstance().setDuotuShreEvent(shareEventListener).duotuWechatShare(this, title, intro, link, imgUrl, tip);
            }
        } catch (Exception e) {
            showToastIcon("分享信息获取失败");
            e.printStackTrace();
        }
    }

    /**
     * Reads the launch extras. Missing strings become null and a missing duration becomes 0. It
     * then asks for ad info and recommendations; both requests are skipped when id is empty.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("video_url");
        webUrl = intent.getStringExtra("web_url");
        videoCover = intent.getStringExtra("video_cover");
        videoId = intent.getStringExtra("id");
        videoDurationSec = intent.getIntExtra("duration", 0);
        tag = intent.getStringExtra("tag");
        videoType = intent.getStringExtra("type");
        videoTitle = intent.getStringExtra("title");
        // A missing resolution extra leaves null here, which hides the fullscreen buttons, because
        // only "16:9" shows them.
        resolution = intent.getStringExtra("resolution");
        // The ad reply is what calls checkNetworkForPlay, so playback with an id waits for this
        // request to answer.
        loadAdInfo();
        loadRecommendList();
    }

    /**
     * The base title bar is hidden because this screen uses its own back button over the video.
     */
    @Override
    protected void initView() {
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * Binds every view and click target despite its name. onCreate calls it before loadUrl,
     * because the WebView callbacks touch these views right away.
     */
    @Override
    protected void initListener() {
        rewardLayout = (LinearLayout) find(R.id.act_video_detail_ll_video_reward);
        replayLayout = (LinearLayout) find(R.id.act_video_detail_ll_video_replay);
        shareBtnLayout = (LinearLayout) find(R.id.act_video_detail_ll_video_share);
        recommendLayout = (LinearLayout) find(R.id.act_video_detail_ll_recommend);
        recommendItem1 = (RelativeLayout) find(R.id.act_video_detail_rl_recommend1);
        recommendItem2 = (RelativeLayout) find(R.id.act_video_detail_rl_recommend2);
        recommendItem3 = (RelativeLayout) find(R.id.act_video_detail_rl_recommend3);
        recommendTitle1 = (TextView) find(R.id.act_video_detail_tv_recommend1);
        recommendTitle2 = (TextView) find(R.id.act_video_detail_tv_recommend2);
        recommendTitle3 = (TextView) find(R.id.act_video_detail_tv_recommend3);
        recommendCover1 = (SimpleDraweeView) find(R.id.act_video_detail_iv_recommend1);
        recommendCover2 = (SimpleDraweeView) find(R.id.act_video_detail_iv_recommend2);
        recommendCover3 = (SimpleDraweeView) find(R.id.act_video_detail_iv_recommend3);

        click(rewardLayout);
        click(replayLayout);
        click(shareBtnLayout);
        click(recommendItem1);
        click(recommendItem2);
        click(recommendItem3);
        loadingFrame = (FrameLayout) find(R.id.act_video_detail_fl_loading);
        videoContainer = (FrameLayout) find(R.id.act_video_detail_fl_video);
        backButton = (ImageView) find(R.id.act_video_detail_iv_back);
        shareButton = (ImageView) find(R.id.act_video_detail_iv_share);
        fullscreenButton = (ImageView) find(R.id.act_video_detail_iv_fullscreen);
        playButton = (ImageView) find(R.id.act_video_detail_iv_play);
        placeholderImage = (SimpleDraweeView) find(R.id.act_video_detail_iv_placeholder);
        dimView = (ImageView) find(R.id.act_video_detail_iv_dim);
        startTimeText = (TextView) find(R.id.act_video_detail_tv_start_time);
        endTimeText = (TextView) find(R.id.act_video_detail_tv_end_time);
        progressSeekBar = (SeekBar) find(R.id.act_video_detail_sb_progress);
        mediaController = (RelativeLayout) find(R.id.act_video_detail_rl_media_controller);
        progressLayout = (LinearLayout) find(R.id.act_video_detail_ll_progressbar);
        videoLayout = (RelativeLayout) find(R.id.act_video_detail_rl_video);
        otherViewLayout = (RelativeLayout) find(R.id.act_video_detail_fl_otherview);
        shareLayout = (RelativeLayout) find(R.id.act_video_detial_rl_share);
        loadingBar = (ProgressBar) find(R.id.act_video_detail_pb_loading);

        // Seeking stays disabled until resetVideoView creates a player to seek in.
        progressSeekBar.setEnabled(false);
        progressSeekBar.setOnSeekBarChangeListener(this);

        click(backButton);
        click(playButton);
        click(fullscreenButton);
        click(shareButton);

        // Type "-5" never offers fullscreen or sharing.
        if ("-5".equals(videoType)) {
            fullscreenButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }

        // In portrait the controller bar stays visible without its progress row and play button;
        // in landscape the whole controller is hidden.
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                dimView.setVisibility(View.GONE);
                if (!isScreenChange()) {
                    progressLayout.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    mediaController.setVisibility(View.VISIBLE);
                } else {
                    mediaController.setVisibility(View.GONE);
                }
            }
        };
        // Runs every 250 ms while a video is active. It keeps the cover, play icon, seek bar, time
        // labels and buffer bar in step with the player, and saves the position for error
        // recovery.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    playButton.setVisibility(View.GONE);
                }
                // While the player reports playing, the completed flag is cleared, so a replay
                // removes the end cover.
                if (videoView.isPlaying()) {
                    playCompleted = false;
                }
                if (playCompleted) {
                    placeholderImage.setVisibility(View.VISIBLE);
                } else {
                    placeholderImage.setVisibility(View.GONE);
                }
                // Saved every tick so that playVideo can seek back to this point after a playback
                // error.
                lastPosition = videoView.getCurrentPosition();
                videoDuration = videoView.getDuration();
                if (!seeking) {
                    // Percent of duration. For example, 30000 of 120000 ms gives 25. The bar's max
                    // is fixed at 100, so the buffer percentage set below uses the same scale.
                    int progress = (int) (((float) videoView.getCurrentPosition() / videoView.getDuration()) * 100f);
                    progressSeekBar.setProgress(progress);
                    progressSeekBar.setMax(100);

                    backButton.setImageResource(R.drawable.ic_index_video_back);

                    // At or past the end, only the start label is set, to the full duration, so
                    // both labels read the same total.
                    if (videoView.getCurrentPosition() >= videoView.getDuration()) {
                        startTimeText.setText(formatTime(videoView.getDuration()));
                    } else {
                        startTimeText.setText(formatTime(videoView.getCurrentPosition()));
                        endTimeText.setText(formatTime(videoView.getDuration()));
                    }
                    int percent = videoView.getBufferPercentage();    // 已经缓冲的进度
                    progressSeekBar.setSecondaryProgress(percent);
                }

                // Reposted on the current progressHandler, so removeCallbacks on that handler
                // stops the loop.
                progressHandler.postDelayed(this, 250);
            }
        };

        webView = (WebView) find(R.id.activity_main_webview);
        errorLayout = (LinearLayout) find(R.id.act_webview_error);
        errorText = (TextView) find(R.id.act_webview_errorinfo);
        click(R.id.act_webview_error_btn);
        // Needs webView bound above, and must run before onCreate calls loadUrl.
        initWebSettings();

        if (!TextUtils.isEmpty(videoCover)) {
            imageLoader.display(placeholderImage, videoCover);
        }
        // The initial layout starts at the tallest height for the resolution, with the loading
        // state shown until playback begins.
        adjustVideoLayout();
        hideVideoPanels();
    }

    /**
     * Handles clicks for the video controls, ad controls, end panels, recommendations, the error
     * retry button and the review dialog.
     */
    @Override
    public void doClickAction(int id) {
        super.doClickAction(id);
        switch (id) {

            case R.id.act_video_detail_iv_back:        // 返回结束视频
            case R.id.ad_iv_back:
                exitActivity();
                break;

            case R.id.act_video_detail_ll_video_replay: // 重新播放
                playVideo(videoUrl);
                break;

            // The first tap on the cover counts as consent to use mobile data and runs the start
            // checks. After that, taps go to playVideo, which toggles between pause and play.
            case R.id.act_video_detail_iv_play:
                if (mobileDataAllowed) {
                    playVideo(videoUrl);
                } else {
                    mobileDataAllowed = true;
                    tryStartPlayback();
                }
                break;

            // Entering fullscreen also fetches the next video's details once, so that completion
            // in fullscreen can chain to it.
            case R.id.act_video_detail_iv_fullscreen:    // 全屏
                changeFullscreen();
                if (videoDetail == null) {
                    loadNextVideoDetail();
                }
                break;

            case R.id.ad_iv_to_fullscreen:
                changeFullscreen();
                break;
            case R.id.act_video_detail_rl_media_controller:
                break;
            case R.id.act_video_detail_ll_video_share:
            case R.id.act_video_detail_iv_share:
                onShareClicked();
                break;
            // Items are only visible when the list holds that many entries (see handleJson type
            // 6), so each index matches a shown card.
            case R.id.act_video_detail_rl_recommend1:
                playRecommendVideo(recommendList.get(0));
                break;
            case R.id.act_video_detail_rl_recommend2:
                playRecommendVideo(recommendList.get(1));
                break;
            case R.id.act_video_detail_rl_recommend3:
                playRecommendVideo(recommendList.get(2));
                break;
            // The half-height layout is restored first so the bottom sheet is shown in portrait.
            case R.id.act_video_detail_ll_video_reward:
                if (fullscreen) {
                    changeFullscreen();
                }
                showVideoRewardDialog();
                break;
            // If the page never got a URL, webUrl is loaded again, but only when a network is
            // available; otherwise the current page is reloaded.
            case R.id.act_webview_error_btn:
                if (TextUtils.isEmpty(webView.getUrl())) {
                    if (NetworkUtils.isAvailable(getApplicationContext())) {
                        webView.loadUrl(webUrl);
                    }
                } else {
                    webView.reload();
                }
                break;

            case R.id.dialog_web_review_tv_cancel:
                reviewDialog.dismiss();
                break;

            // Sends the trimmed text to the page's callbackEditText with is_send true. picPicked
            // stops the dismiss listener from sending is_send false afterwards. When
            // receiptRequired is true, the dialog stays open for the page to close.
            case R.id.dialog_web_review_tv_send:
                String content = reviewEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToastShort(this, "请输入内容");
                    return;
                }
                picPicked = true;
                if (!receiptRequired) {
                    reviewDialog.dismiss();
                }
                // Example: text a'b becomes {"is_send":true, "text":"a\'b"} inside the JS single
                // quotes, which JS reads back as valid JSON holding a'b.
                String json = "{\"is_send\":true, \"text\":" + toJsJsonString(content) + "}";
                webView.loadUrl("javascript: callbackEditText('" + callbackName + "', '" + json + "')");
                break;
        }
    }

    // 将文本转为可放入 JS 单引号字符串中的 JSON 字符串值
    private String toJsJsonString(String text) {
        // Escapes in this order: backslashes are doubled first, so JSON escapes survive the JS
        // literal, and then single quotes are escaped. For example, a line break quoted as \n
        // becomes \\n here and reads back as \n in JS.
        return org.json.JSONObject.quote(text).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Toggles fullscreen and works out the new state inside the if condition. Leaving fullscreen
     * restores portrait, a 220dp player, the page area and the timed hiding of controls. Entering
     * it goes landscape, lets the player fill the screen and hides the page. In both cases the end
     * panel is switched if playback has completed.
     */
    @SuppressLint("InlinedApi")
    public void changeFullscreen() {
        if (null == videoView) {
            return;
        }
        // The assignment flips fullscreen first, so this branch runs when fullscreen has just
        // become false.
        if (!(fullscreen = !fullscreen)) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (videoView.isPlaying()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            float density = getResources().getDisplayMetrics().density;
            // dp to px with rounding. For example, density 3.0 gives 3 × 220 + 0.5 = 660.5, which
            // the cast makes 660 px.
            int videoTargetHeight = (int) (density * 220 + 0.5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoTargetHeight);
            videoLayout.setLayoutParams(params);
            otherViewLayout.setVisibility(View.VISIBLE);
            fullscreenButton.setImageResource(R.drawable.ic_index_video_fullscreen);
            // Controls fade out 3 s after returning to portrait.
            hideHandler.postDelayed(hideControlsRunnable, 3000);
            if (playCompleted) {
                showEndStateNormal();
            }
            if (adFullscreenButton != null) {
                adFullscreenButton.setImageResource(R.drawable.ic_index_video_fullscreen);
            }
        } else {
            // Entering fullscreen: the window flags hide the status bar, and immersive flags hide
            // navigation until the user swipes.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (videoView.isPlaying()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoLayout.setLayoutParams(params);
            fullscreenButton.setImageResource(R.drawable.ic_index_video_halfscreen);
            otherViewLayout.setVisibility(View.GONE);
            if (playCompleted) {
                showEndStateFullscreen();
            }
            if (adFullscreenButton != null) {
                adFullscreenButton.setImageResource(R.drawable.ic_index_video_halfscreen);
            }
        }
    }

    /**
     * Gate for all playback. Without consent it shows the cover with a play button and stops.
     * Without a loaded page it does nothing, since onPageFinished will call again. Otherwise it
     * shows the ad, or starts the main video.
     */
    private void tryStartPlayback() {
        if (!mobileDataAllowed) {
            loadingBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            placeholderImage.setVisibility(View.VISIBLE);
            dimView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            mediaController.setVisibility(View.VISIBLE);
            return;
        }
        // Both gates must hold. The ad reply and onPageFinished can arrive in either order, so
        // each of them calls this method.
        if (pageLoaded) {
            adjustVideoLayout();
            loadingBar.setVisibility(View.GONE);
            if (hasAd && adInfo != null) {
                showAdViews();
                // An image ad counts down whole seconds parsed from the show duration. For
                // example, "5" sets 5.
                if ("img".equals(adInfo.getShowType())) {
                    adType = 0;
                    adCountdown = Integer.parseInt(adInfo.getShowDuration());
                } else if ("video".equals(adInfo.getShowType())) {
                    adType = 1;
                } else {
                    return;
                }
                showAd(adType, adInfo);
            } else {
                LogUtil.e(videoUrl);
                // Marked as playing before preparation finishes, so a dialog opened during loading
                // resumes playback when it closes.
                wasPlaying = true;
                playVideo(videoUrl);
            }
        }
    }

    /**
     * Local proxy from the application, used to stream ad video.
     */
    private HttpProxy getVideoProxy() {
        return ECApplication.getProxy(this);
    }

    /**
     * Resets the player to the maximum height for the resolution and stores the minimum height for
     * drag resizing. Fullscreen is offered only for "16:9".
     */
    private void adjustVideoLayout() {
        normalHeight = DisplayHeights.getNormalHeight(this);
        maxVideoHeight = DisplayHeights.getHeightByRatio(this, resolution);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(videoLayout.getLayoutParams().width, maxVideoHeight);
        videoLayout.setLayoutParams(params);
        fullscreenButton.setVisibility("16:9".equals(resolution) ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflates the ad layout the first time and caches its views. The spinner is shared with the
     * main player, and click handlers are registered on every call.
     */
    private void showAdViews() {
        adStub = (ViewStub) find(R.id.act_video_detail_stub_ad);
        if (adContainer == null) {
            adContainer = adStub.inflate();
            adVideoView = (IjkVideoView) adContainer.findViewById(R.id.ad_ijv_video);
            adVideoView.setMediaBufferingIndicator(loadingBar);
            adVideoView.setRender(2);
            adImage = (SimpleDraweeView) adContainer.findViewById(R.id.ad_iv_pic);
            adRemainText = (TextView) adContainer.findViewById(R.id.ad_tv_remain_time);
            adFullscreenButton = (ImageView) adContainer.findViewById(R.id.ad_iv_to_fullscreen);
            adBackButton = (ImageView) adContainer.findViewById(R.id.ad_iv_back);
            adView = findViewById(R.id.ad_view);
        }
        click(adFullscreenButton);
        click(adBackButton);
    }

    /**
     * Builds a new player inside videoContainer after releasing the old one. Listeners, the
     * buffering spinner and render mode 2 are attached, the icon loop is restarted and seeking is
     * enabled.
     */
    private void resetVideoView() {
        videoContainer.removeAllViews();
        if (videoView != null) {
            videoView.release(true);
            videoView = null;
        }
        // 创建新的视频窗口
        videoView = new IjkVideoView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        videoView.setLayoutParams(params);
        videoContainer.addView(videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoContainer.setOnTouchListener(touchListener);

        // A new handler for progress posts; later posts and removals go to this instance.
        progressHandler = new Handler();
        // 设置视频事件监听
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setMediaBufferingIndicator(loadingBar);
        videoView.setRender(2);
        videoView.setOnInfoListener(this);
        // Removing pending copies before sending keeps a single 500 ms icon loop.
        playbackHandler.removeMessages(MSG_INIT_PLAYER);
        playbackHandler.sendEmptyMessage(MSG_INIT_PLAYER);
        progressSeekBar.setEnabled(true);
    }

    /**
     * Slot 4 request for the video's ad, skipped without an id. The reply goes to handleJson type
     * 4, which sets hasAd and then runs the network check that can start playback.
     */
    private void loadAdInfo() {
        if (requestInProgress[4]) {
            return;
        }
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        requestInProgress[4] = true;

        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        params.put("id", videoId);

        params = HttpHelper.customSignRequestParamsEC(params);
        // Sent through the shared helper with id 4, which becomes handleJson's type argument.
        HttpHelper.postCustomFixedParams(app.urlConfig.getAdInfo(), params, 4, this);
    }

    /**
     * Slot 5 report that the ad was watched, sent once the ad ends.
     */
    private void reportAdRead() {
        if (requestInProgress[5]) {
            return;
        }
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        requestInProgress[5] = true;

        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        params.put("ad_id", adInfo.getId());
        params.put("art_id", videoId);
        // play_time is the image duration, or the ad video's seconds within a minute (75000 ms
        // gives "15"). A value of "0" leaves the field out.
        String time = "0";
        if (adType == 0) {
            time = adInfo.getShowDuration();
        }
        if (adType == 1) {
            time = formatSeconds(adVideoView.getDuration());
        }
        // Only a non-"0" time is sent, so an image ad with no duration and an unknown type both
        // omit it.
        if (!"0".equals(time)) {
            params.put("play_time", time);
        }
        if (app.loggedIn) {
            params.put("uid", app.userInfo.getUid());
        }
        params.put("uuid", app.phoneUuid);
        params = HttpHelper.customSignRequestParamsEC(params);
        LogUtil.e("param is read ? " + params);
        HttpHelper.postCustomFixedParams(app.urlConfig.getAdRead(), params, 5, this);
    }

    /**
     * Slot 6 request for related videos. Its reply in handleJson type 6 fills up to three cards.
     */
    private void loadRecommendList() {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        if (requestInProgress[6]) {
            return;
        }
        requestInProgress[6] = true;

        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        params.put("id", videoId);

        params = HttpHelper.customSignRequestParamsEC(params);

        HttpHelper.getCustomFixedParams(app.urlConfig.getVideoRecommend(), params, 6, this);
    }

    /**
     * Slot 3 report of a finished share, with the clicked share type. A non-zero "ret" in the
     * reply shows the reward popup.
     */
    private void reportShareCallback() {
        if (requestInProgress[3]) {
            return;
        }
        requestInProgress[3] = true;
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        if (!TextUtils.isEmpty(articleId)) {
            params.put("id", articleId);
        }
        if (!TextUtils.isEmpty(contentType)) {
            params.put("content_type", contentType);
        }
        try {
            if (app.loggedIn) {
                params.put("uid", app.userInfo.getXn().getUid());
            }
        } catch (Exception e) {

        }
        // The clicked type from the share sheet tells the server which target was used.
        params.put("type", ShareDialog.getInstance().getClickShareType());
        params = HttpHelper.customSignRequestParamsEC(params);

        HttpHelper.postCustomFixedParams(app.urlConfig.getIndexArticleShareCallBackUrl(), params, 3, this);
    }

    /**
     * Slot 0 request for the video that follows the current one in its channel. It needs both id
     * and type. The first list item is stored in videoDetail for chaining after a fullscreen
     * completion.
     */
    private void loadNextVideoDetail() {
        if (requestInProgress[0]) {
            return;
        }
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(videoType)) {
            return;
        }

        requestInProgress[0] = true;
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        showLoading();
        LogUtil.i("type = " + videoType);
        params.put("cid", videoType);
        params.put("id", videoId);
        if (app.loggedIn) {
            params.put("uid", app.userInfo.getUid());
        }
        params = HttpHelper.customSignRequestParamsEC(params);
        HttpHelper.postCustomFixedParams(app.urlConfig.getNextVideoDetailUrl(), params, 0, this);

    }

    /**
     * Decides whether sharing needs login, then sends the current shareInfo through the in-app
     * share scheme, so the share branch of handleUrlScheme does the parsing.
     */
    private void onShareClicked() {
        shareInProgress = false;
        boolean checkLogin;
        // The app config sets the default. When shareInfo decodes and parses, its "check_login"
        // replaces that default, and a missing key counts as false.
        checkLogin = app.appConfig.isVideo_share_need_login();
        try {
            LogUtil.i("shareInfo:" + shareInfo);
            String decode = URLDecoder.decode(shareInfo, "utf-8");
            LogUtil.i("info:" + decode);
            org.json.JSONObject object = new org.json.JSONObject(decode);
            checkLogin = object.optBoolean("check_login");
        } catch (Exception e) {
            LogUtil.i("exception+" + e.getMessage());
            e.printStackTrace();
        }

        // A guest gets a prompt instead; OK goes through the login scheme, which opens login
        // without a target URL.
        if (checkLogin) {
            if (!app.loggedIn) {
                DialogUtils.showDialog(this, "登录后才可分享哦", "登录", "取消",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.dialog_prompt_btn_ok) {
                                    handleUrlScheme(webView, schemePrefix + "user/login");
                                }
                            }
                        }, true);
                return;
            }
        }

        // shareInfo is still URL-encoded here, and the share branch decodes the whole path before
        // reading the JSON.
        String url = schemePrefix + "share?" + shareInfo;
        handleUrlScheme(webView, url);
    }

    /**
     * Clears end panels, recommendations, controls and ads before a new video, and shows the
     * spinner until playback or the cover replaces it.
     */
    private void hideVideoPanels() {
        recommendLayout.setVisibility(View.GONE);
        recommendItem1.setVisibility(View.GONE);
        recommendItem2.setVisibility(View.GONE);
        recommendItem3.setVisibility(View.GONE);
        mediaController.setVisibility(View.GONE);
        placeholderImage.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.GONE);
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * True only in landscape. Portrait and any other orientation value give false.
     */
    public boolean isScreenChange() {
        Configuration configuration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = configuration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            return false;
        }
        return false;
    }

    /**
     * Handles in-app scheme links, tel: and sms:. It returns true when it handled the URL and
     * false otherwise, so callers can fall back. Scheme paths are matched by prefix in order, so
     * "share_images" must be tested before "share", which also matches it.
     */
    private boolean handleUrlScheme(WebView view, String url) {
        LogUtil.e("url = " + url);
        if (url.startsWith(schemePrefix)) {
            String path = url.substring(schemePrefix.length());
            if (path.startsWith("user/login")) {
                if (path.contains("goal_url")) {
                    try {
                        // Skips "goal_url=" (8 letters plus '='). For example,
                        // "user/login?goal_url=abc%2Fd" stores "abc/d".
                        loginGoalUrl = URLDecoder.decode(path.substring(path.indexOf("goal_url") + 9), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        loginGoalUrl = null;
                        e.printStackTrace();
                    }
                } else {
                    loginGoalUrl = null;
                }
                showToast("jumpto LoginActivity 1");
                PageNavigator.toLoadingAndLogin(this, true);
            } else if (path.startsWith("show_share_btn")) {
                // Keeps the raw text after the first "?" for later share use, and shows the icon
                // unless a share is already open.
                showShareFlag = 1;
                shareInfo = path.substring(path.indexOf("?") + 1);
                if (!shareInProgress) {
                    shareButton.setVisibility(View.VISIBLE);
                }
            } else if (path.startsWith("share_images")) {
                // The JSON after "?" is parsed without URL decoding, and its "type" picks the
                // share target. Any failure restarts the main video.
                try {
                    wasPlaying = videoView.isPlaying() || videoPreparing;
                    videoView.pause();
                    String data = path.substring(path.indexOf("?") + 1);
                    org.json.JSONObject object = new org.json.JSONObject(data);
                    String type = object.optString("type");
                    shareToPlatform(type, data);
                } catch (Exception e) {
                    videoView.start();
                    e.printStackTrace();
                }
            } else if (path.startsWith("share")) {
                // Decodes the whole path, reads the share JSON, stores the id, callback and
                // content types for later reports, and sets the share app id: the page's "appid"
                // if given, else the configured one, else unchanged.
                shareInProgress = false;
                org.json.JSONObject object;
                String share;
                String link;
                String token;
                String tip;
                try {
                    String decodedPath = URLDecoder.decode(path, "utf-8");
                    LogUtil.i("url:" + decodedPath);
                    String info = decodedPath.substring(decodedPath.indexOf("?") + 1);
                    object = new org.json.JSONObject(info);
                    articleId = object.optString("id");
                    share = object.optString("share");
                    link = object.optString("link");
                    token = object.optString("token");
                    tip = object.optString("tip");
                    callbackType = object.optString("callback_type");
                    contentType = object.optString("content_type");
                    LogUtil.i("callback_type = " + callbackType);
                    LogUtil.i("content_type = " + contentType);
                    String weichat_appid = object.optString("appid");
                    String default_wx = app.appConfig.getAppid();
                    LogUtil.i("appweb share appid = " + default_wx);
                    if (!TextUtils.isEmpty(weichat_appid)) {
                        ShareConfig.getInstance(this).setWXAppid(weichat_appid);
                    } else {
                        if (!TextUtils.isEmpty(default_wx)) {
                            ShareConfig.getInstance(this).setWXAppid(default_wx);
                        }
                    }
                } catch (Exception e) {
                    showToastIcon("分享信息获取失败");
                    e.printStackTrace();
                    return true;
                }
                // Shows the share sheet with link plus token. While an ad is unfinished, only the
                // ad pauses and the main video is left alone; dismissListener resumes it later.
                try {
                    List<String> imgUrl = null;
                    try {
                        imgUrl = com.alibaba.fastjson.JSONArray.parseArray(object.getString("imageurls"), String.class);
                    } catch (Exception e) {
                    }
                    ShareDialog shareDialog = ShareDialog.getInstance();
                    shareDialog.setDismissListener(dismissListener);
                    shareDialog.setShareType(share)
                            .setDuotuHint(tip)
                            .setDuotuShreEvent(shareEventListener)
                            .showShareDialogSell(this, link + token, object.optString("title"), object.optString("intro"), object.optString("image"), imgUrl, shareCallback);
                    dialogShowing = true;
                    // Returning here keeps wasPlaying from being overwritten while an ad is on
                    // screen.
                    if (hasAd && adType == 1 && !adCompleted && adVideoView != null) {
                        adVideoView.pause();
                        return true;
                    } else if (hasAd && adType == 0 && !adCountdownEnded) {
                        playbackHandler.removeMessages(MSG_AD_COUNTDOWN);
                        LogUtil.e("COUNTDOWN TIME!" + adCountdown);
                        return true;
                    }
                    // The state is captured before pausing, so dismissListener or onResume can
                    // restart playback.
                    wasPlaying = videoView.isPlaying() || videoPreparing;
                    videoView.pause();
                } catch (Exception e) {
                    showToastIcon("分享信息获取失败");
                    e.printStackTrace();
                }
            } else if (path.startsWith("start_cache")) {
                // 开始缓存
                showToast("satrtDownload");
            } else if (path.startsWith("newvideo")) {
                // Switches to another video described by URL-encoded JSON. Fields are replaced,
                // the new page loads, the old player stops, panels reset, and ad and
                // recommendation requests run again. Playback restarts through onPageFinished and
                // the ad reply. Any failure is ignored.
                try {
                    String dataStr = path.substring(path.indexOf("?") + 1);
                    LogUtil.i("data1 = " + dataStr);
                    dataStr = URLDecoder.decode(dataStr, "utf-8");
                    LogUtil.i("data2 = " + dataStr);
                    org.json.JSONObject object = new org.json.JSONObject(dataStr);
                    videoUrl = object.optString("videourl");
                    videoCover = object.optString("imageurl");
                    videoTitle = object.optString("title");
                    webUrl = object.optString("weburl");
                    videoId = object.optString("id");
                    videoDurationSec = object.optInt("video_duration");
                    resolution = object.optString("resolution");
                    // pageLoaded is reset right after, so playVideo waits for this new page's
                    // onPageFinished.
                    webView.loadUrl(webUrl);
                    pageLoaded = false;
                    playStarted = false;
                    progressHandler.removeCallbacks(progressUpdater);
                    hideHandler.removeCallbacks(hideControlsRunnable);

                    if (videoView != null) {
                        videoView.stopPlayback();
                        videoView.setVisibility(View.GONE);
                    }
                    hideVideoPanels();

                    // A new ad request follows, which in turn runs checkNetworkForPlay for the new
                    // video.
                    loadAdInfo();
                    loadRecommendList();
                } catch (Exception e) {

                }
            } else if (path.startsWith("img_to_big")) {
                // Opens the decoded image URL in a full-screen viewer.
                String data = path.substring(path.indexOf("?") + 1);
                new ImageBigDialog(this, URLDecoder.decode(data));
            } else if (path.startsWith("image_save")) {
                // The URL after "?" is used as given, with no decoding.
                String data = path.substring(path.indexOf("?") + 1);
                saveImage(data);
            } else if (path.startsWith("kefu")) {
            } else if (path.startsWith("clipboard")) {
                // Copies the raw text after "?" to the clipboard.
                try {
                    String data = path.substring(path.indexOf("?") + 1);
                    InputUtils.copyTOClipboard(this, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (path.startsWith("video_end_reward")) {
                // Reward data for the end panel. When it parses, rewardInfo is non-null and the
                // reward button appears once playback ends.
                try {
                    String dataStr = path.substring(path.indexOf("?") + 1);
                    dataStr = URLDecoder.decode(dataStr, "utf-8");
                    LogUtil.i("data2 = " + dataStr);
                    rewardInfo = JSONObject.parseObject(dataStr, OrderInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (url.startsWith("tel:")) {
            // Opens the dialer with the number filled in; nothing is called automatically.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith("sms:")) {
            try {
                // Rewrites to smsto: for the SENDTO intent. For example, "sms:123" becomes
                // "smsto:123".
                int start = url.indexOf("sms:") + "sms:".length();
                String smsNumber = url.substring(start);
                Uri smsUri = Uri.parse("smsto:" + smsNumber);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        // Not a scheme, tel or sms link, so the caller handles it.
        return false;
    }

    // 毫秒转为分钟内的秒数
    private String formatSeconds(long timeMs) {
        // Example: 75000 ms is 75 s, which gives 75 % 60 = 15, returned as "15".
        long totalSeconds = timeMs / 1000;
        int seconds = (int) totalSeconds % 60;
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mFormatBuilder.setLength(0);
        return mFormatter.format("%d", seconds).toString();
    }

    /**
     * Formats a position for the time labels. For example, 65000 ms gives "01:05", and 3725000 ms
     * is 3725 s, which gives "1:02:05" because hours are only shown when non-zero.
     */
    String formatTime(long timeMs) {
        int totalSeconds = (int) (timeMs / 1000);

        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mFormatBuilder.setLength(0);
        return hours > 0 ?
                mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Direct upload through slot 2. A compressed copy named after the source file is written under
     * the app files folder and posted to uploadUrl, with the reply in handleJson type 2. The
     * caller has already taken the path off the queue.
     */
    private void uploadImage(String imgPath) {
        if (requestInProgress[2]) {
            return;
        }

        InputStream inputStream = ImageUtils.BitmapToStream(800, 800, imgPath);
        if (inputStream == null) {
            ToastUtil.showToastShort(this, "图片可能过大或已经损坏");
            uploadHandler.sendEmptyMessage(1);
            return;
        }
        requestInProgress[2] = true;
        showLoading();

        com.lzy.okgo.model.HttpParams params = HttpHelper.customSignRequestParamsEC(new com.lzy.okgo.model.HttpParams());

        // The file name is the last path segment of the source. For example, ".../DCIM/a.jpg"
        // writes "a.jpg" directly after app.filesDir.
        File file = FileUtils.Stream2File(inputStream, app.filesDir + imgPath.substring(imgPath.lastIndexOf("/") + 1));
        params.put("img", file);

        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent with id 2 so that onSuccess and the error handlers route the reply back into the
        // upload pipeline.
        HttpHelper.postCustomFixedParams(uploadUrl, params, 2, this);
    }

    /**
     * Handles each reply by the request id it was sent with: 0 next video, 4 ad, 6
     * recommendations, 7 reward payment, 3 share reward, 1 checksum check, 2 upload.
     */
    @Override
    public void handleJson(String json, int type, boolean isCache) {
        super.handleJson(json, type, isCache);
        if (type == 0) {    // video detail
            try {
                org.json.JSONObject object = new org.json.JSONObject(json);
                JSONArray list = object.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    // Only the first list entry is kept; an empty or missing list clears any
                    // earlier value.
                    videoDetail = JSONObject.parseObject(list.getString(0), VideoSummary.class);
                } else {
                    videoDetail = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 4) {
            LogUtil.e("AD  " + json);
            try {
                adInfo = JSONObject.parseObject(json, AdInfo.class);
            } catch (Exception e) {
                adInfo = null;
            }
            // Only the two known show types enable the ad; anything else plays the main video
            // directly.
            if (adInfo != null && ("img".equals(adInfo.getShowType()) || "video".equals(adInfo.getShowType()))) {
                hasAd = true;
            } else {
                hasAd = false;
            }
            LogUtil.e(adInfo != null ? "AD - YES" : "AD - NO");
            // Playback starts here once the ad decision is known, after the Wi-Fi check or the
            // user's consent.
            checkNetworkForPlay();
        } else if (type == 6) {
            try {
                org.json.JSONObject object = new org.json.JSONObject(json);
                // Up to three cards are filled. Cards past the list size stay hidden from
                // hideVideoPanels, and extra entries are ignored.
                recommendList = JSONObject.parseArray(object.getString("list"), VideoListItem.class);
                if (recommendList.size() <= 0) {
                    recommendLayout.setVisibility(View.GONE);
                } else {
                    recommendLayout.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < recommendList.size(); i++) {
                    if (i == 0) {
                        recommendTitle1.setText(recommendList.get(i).getTitle());
                        imageLoader.display(recommendCover1, recommendList.get(i).getVideo_cover());
                        recommendItem1.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        recommendTitle2.setText(recommendList.get(i).getTitle());
                        imageLoader.display(recommendCover2, recommendList.get(i).getVideo_cover());
                        recommendItem2.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        recommendTitle3.setText(recommendList.get(i).getTitle());
                        imageLoader.display(recommendCover3, recommendList.get(i).getVideo_cover());
                        recommendItem3.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 7) {
            LogUtil.json(json);
            JSONObject data = JSONObject.parseObject(json);
            int pay_type = data.getIntValue("pay_type");
            // pay_type 1 starts a WeChat payment, and the page is reloaded if it cannot start.
            // pay_type 2 hands the order to Alipay, whose result comes back through payHandler.
            if (pay_type == 1) {
                String payInfo = data.getString("payInfo");
                String time = data.getString("time");
                if (WechatPay.getInstance(getApplicationContext()).wxPay(payInfo, time)) {

                } else {
                    webView.reload();
                }

            } else if (pay_type == 2) {
                String payInfo = data.getString("payInfo");
                AlipayManager.getInstance(this).pay(payInfo, payHandler);
            }
        } else if (type == 3) {
            // The share reward amount. Zero shows nothing; otherwise, for example, 0.5 shows the
            // popup with "+0.5".
            float ret;
            try {
                ret = InputUtils.string2float(JSONObject.parseObject(json).getString("ret"));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (ret == 0) {
                return;
            }
            showRedPacketPopup("" + ret);
        } else {
            switch (type) {
                // Checksum reply: empty means not stored yet, so message 2 uploads the file
                // directly. Anything else is a stored result, which is recorded before the queue
                // moves on.
                case 1:
                    if (TextUtils.isEmpty(json)) {
                        uploadHandler.sendEmptyMessage(2);
                        return;
                    }
                    // Plain text such as a bare URL is quoted so it becomes a JSON string; object
                    // and array replies are kept as they are.
                    if (!json.startsWith("{") && !json.startsWith("[")) {
                        json = "\"" + json + "\"";
                    }
                    uploadedUrls.add(json);
                    pendingPaths.remove(0);
                    uploadHandler.sendEmptyMessage(1);
                    break;
                // Upload reply. The path was already taken off the queue, so message 1 goes on to
                // check the next one.
                case 2:
                    if (!json.startsWith("{") && !json.startsWith("[")) {
                        json = "\"" + json + "\"";
                    }
                    uploadedUrls.add(json);
                    uploadHandler.sendEmptyMessage(1);
                    break;
            }
        }
    }

    /**
     * The reward popup is built once and reused. It shows centred over the title bar and is closed
     * 3 s later by popupHandler; nothing is shown while the activity is finishing.
     */
    private void showRedPacketPopup(String money) {
        if (popupWindow == null) {
            popupView = layoutInflater.inflate(R.layout.layout_popupwindow_share_red_packet, null);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupText = (TextView) popupView.findViewById(R.id.layout_popupwindow_red_packet_tv);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.popwin_red_packet_anim_style);
        }
        popupText.setText(String.format("分享获得\n+%s", money));
        if (!isFinishing()) {
            popupWindow.showAtLocation(titleLayout, Gravity.CENTER, 0, 0);
            // The timed close is only queued when the popup was actually shown.
            popupHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /**
     * Closes the reward popup on message 1, unless the activity is already finishing.
     */
    @SuppressLint("HandlerLeak")
    Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isFinishing()) {
                    return;
                }
                //3秒后自动关闭Popupwin
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }
    };

    /**
     * Upload errors keep the pipeline moving: a failed checksum check falls back to a direct
     * upload, and a failed upload skips to the next image. Other requests use the base handling.
     */
    @Override
    public void handleNetErr(okhttp3.Call call, Response response, Exception e, int apiId) {
        if (apiId == 1) {
            uploadHandler.sendEmptyMessage(2);
        } else if (apiId == 2) {
            uploadHandler.sendEmptyMessage(1);
        } else {
            super.handleNetErr(call, response, e, apiId);
        }
    }

    /**
     * Same routing as handleNetErr for replies with code 400.
     */
    @Override
    public void handleResult400(final String ret, int apiId) {
        if (apiId == 1) {
            uploadHandler.sendEmptyMessage(2);
        } else if (apiId == 2) {
            uploadHandler.sendEmptyMessage(1);
        } else {
            super.handleResult400(ret, apiId);
        }
    }

    /**
     * Message 0 is the 30 s page-load watchdog queued in onPageStarted. If it is not cancelled by
     * onProgressChanged, it hides the page behind the network error view.
     */
    Handler webErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (0 == msg.what) {
                dismissLoading();
                pageError = true;
                errorText.setText("网络出错，请检查网络设置");
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * In fullscreen a back press first returns to portrait, except for type "-5". Only the next
     * press stops the timers and leaves.
     */
    @Override
    protected void exitActivity() {
        if (fullscreen && !"-5".equals(videoType)) {
            changeFullscreen();
        } else {
            progressHandler.removeCallbacks(progressUpdater);
            hideHandler.removeCallbacks(hideControlsRunnable);
            super.exitActivity();
        }
    }

    /**
     * Runs when the share sheet closes. It first resumes an unfinished ad if the activity is in
     * the foreground. Otherwise the clicked type decides: none resumes the earlier play state,
     * "img_share" stays paused, and any other type sets needResume so onResume restarts playback
     * after the share app returns.
     */
    private ShareDialog.DismissListener dismissListener = new ShareDialog.DismissListener() {
        @SuppressLint("InlinedApi")
        @Override
        public void onDismiss() {
            // Restores the fullscreen UI flag, which the sheet may have changed.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            LogUtil.e("------onDismiss------");
            dialogShowing = false;
            // The ad is resumed here only while the activity has not been paused; otherwise
            // onResume restarts it.
            if (!paused) {
                paused = false;
                if (hasAd && adType == 1 && !adCompleted && adVideoView != null) {
                    adVideoView.start();
                    return;
                }
                if (hasAd && adType == 0 && !adCountdownEnded && adImage != null) {
                    playbackHandler.removeMessages(MSG_AD_COUNTDOWN);
                    playbackHandler.sendEmptyMessage(MSG_AD_COUNTDOWN);
                    return;
                }
            }
            LogUtil.i("onDismiss = " + ShareDialog.getInstance().getClickShareType());
            if (TextUtils.isEmpty(ShareDialog.getInstance().getClickShareType())) {
                if (!playCompleted && wasPlaying) {
                    videoView.start();
                }
            } else if (ShareDialog.getInstance().getClickShareType().equals("img_share")) {
                // Image sharing keeps the video paused when the sheet closes.
                return;
            } else {
                needResume = wasPlaying;
            }
        }
    };

    /**
     * Play state follows the download dialogs of the multi-image share. State 0 pauses, 1 marks a
     * resume for onResume, and 2 or 3 resume at once if the video had been playing.
     */
    private ShareHelper.ShareEventListener shareEventListener = new ShareHelper.ShareEventListener() {
        @Override
        public void onDownDialogEvent(int state) {
            LogUtil.i("onDownDialogEvent = " + state);
            if (state == 0) {
                // A snapshot that says playing, while the video is now paused, means an earlier
                // pause already recorded the state. Taking it again would store false and lose the
                // resume.
                if (wasPlaying && !videoView.isPlaying()) {
                    return;
                }
                wasPlaying = videoView.isPlaying() || videoPreparing;
                videoView.pause();
            } else if (state == 1) {
                needResume = wasPlaying;
            } else if (state == 2 || state == 3) {
                if (!playCompleted && wasPlaying) {
                    videoView.start();
                }
            }
        }

        // Tip dialog of the same flow. State 1 waits for onResume, and 2 or 3 resume playback now.
        @Override
        public void onTipDownDialogEvent(int state) {
            LogUtil.i("onTipDownDialogEvent = " + state);
            if (state == 1) {
                needResume = wasPlaying;
            } else if (state == 2 || state == 3) {
                if (!playCompleted && wasPlaying) {
                    videoView.start();
                }
            }
        }
    };

    /**
     * After a successful share, callbackType "js" only notifies the page and "nocall" does
     * nothing. "all" reports to the server and notifies the page; any other value, empty included,
     * only reports to the server.
     */
    ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void shareSucceed() {
            showToast("分享成功");
            if ("js".equals(callbackType)) {
                webView.loadUrl("javascript: share_success()");
                return;
            } else if ("nocall".equals(callbackType)) {
                return;
            } else if ("all".equals(callbackType)) {
                reportShareCallback();
                webView.loadUrl("javascript: share_success()");
                return;
            }
            reportShareCallback();
        }

        @Override
        public void shareErr() {

        }
    };

    /**
     * A vertical drag resizes the video between normalHeight and maxVideoHeight, and the events it
     * uses are not passed on. A downward drag that starts outside the video while the page is
     * scrolled goes to the page instead.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        boolean eaten = false;

        // Remembers where the gesture started so that later moves can tell whether it began on the
        // video.
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
            lastTouchRawX = ev.getRawX();
            lastTouchRawY = ev.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            currentTouchY = ev.getY();

            int videoHeight = videoLayout.getLayoutParams().height;

            float diff = currentTouchY - lastTouchY;

            // The test uses where the previous event was, not the current one, so a drag that
            // starts on the video keeps resizing.
            RectF rect = getViewRect(videoLayout);
            boolean isFocusInVideo = rect.contains(lastTouchRawX, lastTouchRawY);
            if (diff > 0 && webView.getScrollY() > 0 && !isFocusInVideo) {
                // Don't interfere the scroll action if webview has a positive
                // scroll effect
            } else {
                // Example: height 600 with bounds 400 to 700 and a move of +30 gives 630, which is
                // applied and consumed. A move of +150 gives 750, which is out of range and goes
                // to the page.
                int targetHeight = (int) (videoHeight + diff);
                if (targetHeight >= normalHeight && targetHeight <= maxVideoHeight) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(videoLayout.getLayoutParams().width, targetHeight);
                    videoLayout.setLayoutParams(params);
                    eaten = true;
                }
            }
            // The baseline moves on every MOVE, so each diff is the step since the last event, not
            // since the touch began.
            lastTouchY = currentTouchY;
            lastTouchRawX = ev.getRawX();
            lastTouchRawY = ev.getRawY();
        }

        // Consumed resize moves never reach the WebView or other children.
        if (eaten) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * End panel for landscape. It also loads the share fields from shareInfo, using the same app
     * id rule as the share scheme, so sharing can start from this panel. Share and reward buttons
     * appear only when their data exists.
     */
    private void showEndStateFullscreen() {
        playButton.setVisibility(View.GONE);
        backButton.setImageResource(R.drawable.ic_index_video_close);
        backButton.setVisibility(View.VISIBLE);
        // For type "-5", the play button stays visible over the end cover.
        if ("-5".equals(videoType)) {
            playButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(shareInfo)) {
            try {
                LogUtil.i("shareInfo:" + shareInfo);
                String decode = URLDecoder.decode(shareInfo, "utf-8");
                LogUtil.i("info:" + decode);
                org.json.JSONObject object = new org.json.JSONObject(decode);
                object.optString("share");
                articleId = object.optString("id");
                String link = object.optString("link");
                String token = object.optString("token");
                shareLink = link + token;
                shareTitle = object.optString("title");
                shareIntro = object.optString("intro");
                shareImage = object.optString("image");
                callbackType = object.optString("callback_type");
                contentType = object.optString("content_type");
                LogUtil.i("callback_type = " + callbackType);
                LogUtil.i("content_type = " + contentType);
                String weichat_appid = object.optString("appid");
                String default_wx = app.appConfig.getAppid();
                LogUtil.i("appweb share appid = " + default_wx);
                if (!TextUtils.isEmpty(weichat_appid)) {
                    ShareConfig.getInstance(this).setWXAppid(weichat_appid);
                } else {
                    if (!TextUtils.isEmpty(default_wx)) {
                        ShareConfig.getInstance(this).setWXAppid(default_wx);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // shareInfo is only null before any show_share_btn on this page; an empty string still
        // shows the share button.
        shareLayout.setVisibility(View.VISIBLE);
        if (shareInfo == null) {
            shareBtnLayout.setVisibility(View.GONE);
        } else {
            shareBtnLayout.setVisibility(View.VISIBLE);
        }

        if (rewardInfo == null) {
            rewardLayout.setVisibility(View.GONE);
        } else {
            rewardLayout.setVisibility(View.VISIBLE);
        }
        progressLayout.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        dimView.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.ic_index_video_play);
        placeholderImage.setVisibility(View.VISIBLE);
        hideHandler.removeCallbacks(hideControlsRunnable);
        mediaController.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * End panel for portrait: the same panels, without parsing share data.
     */
    private void showEndStateNormal() {
        playButton.setVisibility(View.GONE);
        backButton.setImageResource(R.drawable.ic_index_video_back);
        backButton.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
        if (shareInfo == null) {
            shareBtnLayout.setVisibility(View.GONE);
        } else {
            shareBtnLayout.setVisibility(View.VISIBLE);
        }
        if (rewardInfo == null) {
            rewardLayout.setVisibility(View.GONE);
        } else {
            rewardLayout.setVisibility(View.VISIBLE);
        }
        shareButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        dimView.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.ic_index_video_play);
        placeholderImage.setVisibility(View.VISIBLE);
        hideHandler.removeCallbacks(hideControlsRunnable);
        mediaController.setVisibility(View.VISIBLE);
    }

    /**
     * Methods that page scripts call as window.jkyjs.*. They run on a WebView background thread
     * and only post messages to jsHandler, where the real work happens on the main thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void checkWechatPay() {
            jsHandler.sendEmptyMessage(MSG_WECHAT_CHECK);
        }

        @JavascriptInterface
        public void copyText(String text) {
            Message message = new Message();
            message.what = MSG_COPY_TEXT;
            message.obj = text;
            jsHandler.sendMessage(message);
        }

        /**
         * The class name and a JSON array of typed extras are passed on; jsHandler checks both
         * before anything is launched.
         */
        @JavascriptInterface
        public void goNativeActivity(String clsName, String params) {
            Message message = new Message();
            message.what = MSG_GO_NATIVE;
            Bundle bundle = new Bundle();
            bundle.putString("clsName", clsName);
            bundle.putString("paramsJson", params);
            message.setData(bundle);
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void goTabPos(int pos, String params) {
            Message message = new Message();
            message.what = MSG_GO_TAB;
            Bundle bundle = new Bundle();
            bundle.putInt("pos", pos);
            bundle.putString("paramsJson", params);
            message.setData(bundle);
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
        public void img_to_big(String url) {
            Message message = new Message();
            message.what = MSG_IMAGE_BIG;
            message.obj = url;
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

        /**
         * The callback name is stored right away so that the upload results, which arrive much
         * later, go to the right page function.
         */
        @JavascriptInterface
        public void nativeUploadImage(String callback, String params) {
            LogUtil.i("nativeUploadImage " + params);
            callbackName = callback;
            Message message = new Message();
            message.obj = params;
            message.what = MSG_UPLOAD_IMAGE;
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void openAppointedQQ(String qq) {
            Message msg = new Message();
            msg.obj = qq;
            msg.what = MSG_OPEN_QQ;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void openAppointedQQGroup(String groupID) {
            Message msg = new Message();
            msg.obj = groupID;
            msg.what = MSG_OPEN_QQ_GROUP;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void openXNChat(String uid) {
            LogUtil.e("xn", "小能js调用");
            Message msg = new Message();
            // If decoding fails, obj stays null.
            try {
                msg.obj = URLDecoder.decode(uid, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            msg.what = MSG_XN_CHAT;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void pay_alipay(String payInfo) {
            LogUtil.i("payInfo = " + payInfo);

            Message message = new Message();
            message.what = MSG_ALIPAY;
            message.obj = payInfo;
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void pay_wechat(String tradeNo, String time) {
            LogUtil.i("tradeNo = " + tradeNo);
            LogUtil.i("time = " + time);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("tradeNo", tradeNo);
            bundle.putString("time", time);
            message.setData(bundle);
            message.what = MSG_WECHAT_PAY;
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
            message.what = MSG_WECHAT_UNIFY_PAY;
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void receiptEditText(String params) {
            LogUtil.i("receiptEditText " + params);
            Message message = new Message();
            message.obj = params;
            message.what = MSG_RECEIPT_EDIT_TEXT;
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void refresh() {
            jsHandler.sendEmptyMessage(MSG_REFRESH);
        }

        @JavascriptInterface
        public void refresh_tab(String tabName) {
            LogUtil.i("refresh_tab name:" + tabName);
            DialogUtils.showDialog(VideoDetailActivity.this, "name=" + tabName);
            Message message = new Message();
            message.obj = tabName;
            message.what = MSG_REFRESH_TAB;
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void share(String type, String shareInfo) {
            Message message = new Message();
            message.what = MSG_SHARE;
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("shareInfo", shareInfo);
            message.setData(bundle);
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void shareDialog(String type, String shareInfo) {
            Message message = new Message();
            message.what = MSG_SHARE_DIALOG;
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("shareInfo", shareInfo);
            message.setData(bundle);
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void showEditText(String callback, String params) {
            LogUtil.i("showEdittext " + params);
            callbackName = callback;
            Message message = new Message();
            message.obj = params;
            message.what = MSG_SHOW_EDIT_TEXT;
            jsHandler.sendMessage(message);
        }

        /**
         * Only the fact that the page sent non-empty HTML is forwarded; the HTML itself is only
         * logged.
         */
        @JavascriptInterface
        public void showSource(final String html) {
            LogUtil.e("js html", "html = " + html);
            if (!TextUtils.isEmpty(html)) {
                jsHandler.sendEmptyMessage(MSG_SHOW_SOURCE);
            }
        }
    }

    /**
     * Runs JsBridge requests on the main thread. Every message, of any kind, is dropped if it
     * arrives within 1000 ms of the last one handled; for example, a share sent 300 ms after a
     * copy is ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler jsHandler = new Handler() {
        private long lastHandleTime;

        @Override
        public void handleMessage(Message msg) {
            if ((System.currentTimeMillis() - lastHandleTime) < 1000) {
                return;
            }
            lastHandleTime = System.currentTimeMillis();
            if (MSG_COPY_TEXT == msg.what) {
                String text = (String) msg.obj;
                // The clipboard service from the content package is used above API 11, and the
                // older text clipboard otherwise.
                if (Build.VERSION.SDK_INT > 11) {
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(text);
                } else {
                    android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(text);
                }
                ToastUtil.showToastShort(getApplicationContext(), "内容已复制到剪切板上");
            } else if (msg.what == MSG_SHARE_DIALOG) {
                Bundle bundle = msg.getData();
                String shareInfo = bundle.getString("shareInfo");
                String shareType = bundle.getString("type");
                showShareDialog(shareType, shareInfo);
            } else if (msg.what == MSG_SHARE) {
                Bundle bundle = msg.getData();
                String shareInfo = bundle.getString("shareInfo");
                String shareType = bundle.getString("type");
                shareToPlatform(shareType, shareInfo);
            } else if (MSG_GO_NATIVE == msg.what) {
                Bundle bundle = msg.getData();
                String clsName = bundle.getString("clsName");
                String paramsJson = bundle.getString("paramsJson");
                LogUtil.i("paramsJson = " + paramsJson);
                // A launch needs the current page to be on a cookie domain and the class to be
                // inside this app's package. For example, the class must begin with the package
                // name followed by a dot.
                if (!NetworkUtils.isOnDomains(webView.getUrl(), domainList) || !clsName.startsWith(getPackageName() + ".")) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), clsName);
                try {
                    if (!TextUtils.isEmpty(paramsJson)) {
                        // Extras are a JSON array of items with type, key and value. Known types
                        // are String, Boolean, Int, Long, Float and Double; other types are
                        // skipped. A bad number stops the loop, but the activity still starts with
                        // the extras added so far.
                        JSONArray paramsJSonArr = new JSONArray(paramsJson);
                        if (paramsJSonArr != null) {
                            for (int i = 0; i < paramsJSonArr.length(); i++) {
                                ParamItem item = JSONObject.parseObject(paramsJSonArr.getString(i), ParamItem.class);
                                if ("String".equals(item.getType())) {
                                    intent.putExtra(item.getKey(), item.getValue());
                                } else if ("Boolean".equals(item.getType())) {
                                    intent.putExtra(item.getKey(), Boolean.valueOf(item.getValue()));
                                } else if ("Int".equals(item.getType())) {
                                    intent.putExtra(item.getKey(), Integer.valueOf(item.getValue()));
                                } else if ("Long".equals(item.getType())) {
                                    intent.putExtra(item.getKey(), Long.valueOf(item.getValue()));
                                } else if ("Float".equals(item.getType())) {
                                    intent.putExtra(item.getKey(), Float.valueOf(item.getValue()));
                                } else if ("Double".equals(item.getType())) {
                                    intent.putExtra(item.getKey(), Double.valueOf(item.getValue()));
                                }
                            }
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                // A missing activity only shows a toast; the slide animation runs only after a
                // successful start.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToastLong(VideoDetailActivity.this, "暂无响应，请稍后重试");
                    return;
                }
                AnimUtils.pushLeftInAndOut(VideoDetailActivity.this);
            } else if (MSG_GO_TAB == msg.what) {
                Bundle bundle = msg.getData();
                int pos = bundle.getInt("pos");
                String paramsJson = bundle.getString("paramsJson");
                LogUtil.i("paramsJson = " + paramsJson);

                // Same typed-extras format as MSG_GO_NATIVE, but sent as a broadcast that carries
                // the tab index and has no domain check.
                Intent intent = new Intent("intent_action_show_msg_fragment_com.ixvivel.xht");
                intent.putExtra("tab_pos", pos);
                try {
                    if (!TextUtils.isEmpty(paramsJson)) {
                        JSONArray paramsJSonArr = new JSONArray(paramsJson);
                        if (paramsJSonArr != null) {
                            for (int i = 0; i < paramsJSonArr.length(); i++) {
                                ParamItem item = JSONObject.parseObject(paramsJSonArr.getString(i), ParamItem.class);
                                if ("String".equals(item.getType())) {
                                    intent.putExtra(item.getKey(), item.getValue());
                                } else if ("Boolean".equals(item.getType())) {
                                    intent.putExtra(item.getKey(), Boolean.valueOf(item.getValue()));
                                } else if ("Int".equals(item.getType())) {
                                    intent.putExtra(item.getKey(), Integer.valueOf(item.getValue()));
                                } else if ("Long".equals(item.getType())) {
                                    intent.putExtra(item.getKey(), Long.valueOf(item.getValue()));
                                } else if ("Float".equals(item.getType())) {
                                    intent.putExtra(item.getKey(), Float.valueOf(item.getValue()));
                                } else if ("Double".equals(item.getType())) {
                                    intent.putExtra(item.getKey(), Double.valueOf(item.getValue()));
                                }
                            }
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                sendBroadcast(intent);
            } else if (MSG_IMAGE_BIG == msg.what) {
                String imgUrl = (String) msg.obj;
                new ImageBigDialog(VideoDetailActivity.this, imgUrl);
            } else if (MSG_LOGIN == msg.what) {
                LogUtil.i("js login");
            } else if (MSG_LOGOUT == msg.what) {
                LogUtil.i("js logout");
                Intent intent = new Intent("intent_action_login_out_com.ixvivel.xht");
                sendBroadcast(intent);
            } else if (MSG_REFRESH == msg.what) {
                LogUtil.i("js refresh");
                webView.reload();
            } else if (MSG_ALIPAY == msg.what) {
                String payInfo = (String) msg.obj;
                AlipayManager.getInstance(VideoDetailActivity.this).pay(payInfo, payHandler);
            } else if (MSG_WECHAT_PAY == msg.what) {
                // The pay receiver is registered on the first payment and reused; onDestroy
                // unregisters it.
                if (!wechatReceiverRegistered) {
                    registerReceiver(wechatPayReceiver, new IntentFilter("intent_action_weixin_pay_xht"));
                    wechatReceiverRegistered = true;
                }
                Bundle bundle = msg.getData();
                tradeNo = bundle.getString("tradeNo");
                if (WechatPay.getInstance(getApplicationContext()).wxPay(tradeNo, bundle.getString("time"))) {

                } else {
                    LogUtil.i("重新加载");
                    webView.reload();
                }
            } else if (MSG_WECHAT_UNIFY_PAY == msg.what) {
                if (!wechatReceiverRegistered) {
                    registerReceiver(wechatPayReceiver, new IntentFilter("intent_action_weixin_pay_xht"));
                    wechatReceiverRegistered = true;
                }
                Bundle bundle = msg.getData();
                tradeNo = bundle.getString("tradeNo");
                if (WechatPay.getInstance(getApplicationContext()).wxPay(tradeNo, bundle.getString("time"))) {

                } else {
                    System.out.println("重新加载");
                    webView.reload();
                }
            } else if (MSG_WECHAT_CHECK == msg.what) {
                // Starts a WeChat authorisation with the pay app id. wechatCheckReceiver returns
                // its code to the page.
                registerReceiver(wechatCheckReceiver, new IntentFilter("intent_action_weixin_check_pay_xht"));
                ShareConfig.getInstance(app).setWXAppid(WechatPay.appId);
                app.wechatLoginPending = true;
                new WeChatShareHelper(getApplicationContext()).wxLogin();
            } else if (msg.what == MSG_OPEN_QQ) {
                String qq = (String) msg.obj;
                if (!AppUtils.isQQClientAvailable(VideoDetailActivity.this)) {
                    showToast("您还未安装QQ客户端，无法咨询客服");
                    return;
                }

                // Opens a chat with the given number through the QQ client's URL scheme, after
                // checking that the client is installed.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (msg.what == MSG_OPEN_QQ_GROUP) {
                return;
            } else if (msg.what == MSG_XN_CHAT) {
                return;
            } else if (MSG_IMAGE_SAVE == msg.what) {
                String imgUrl = (String) msg.obj;
                saveImage(imgUrl);
            } else if (msg.what == MSG_REFRESH_TAB) {
                String tabName = (String) msg.obj;
                Intent intent = new Intent("com.ixvivel.xhtintent_action_refresh_tab_by_name");
                intent.putExtra("tabname", tabName);
                sendBroadcast(intent);
            } else if (msg.what == MSG_SHOW_SOURCE) {
                try {
                    webView.loadUrl("javascript: musicClose()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == MSG_SHOW_EDIT_TEXT) {
                // Opens the review dialog from JSON: "is_receipt" keeps it open after Send,
                // "default_content" fills the field and "hint" is shown when there is no default.
                try {
                    String json = (String) msg.obj;
                    org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                    receiptRequired = jsonObject.optBoolean("is_receipt");
                    String contentTitle = jsonObject.optString("title");
                    String quoteContent = jsonObject.optString("default_content");
                    String placeHolder = jsonObject.optString("hint");
                    showReviewDialog(contentTitle, quoteContent, placeHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == MSG_RECEIPT_EDIT_TEXT) {
                // "is_close" dismisses the review dialog; otherwise "tip_content" is shown as a
                // toast and the dialog stays open. If parsing fails, the dialog is closed.
                try {
                    String json = (String) msg.obj;
                    org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                    boolean isClose = jsonObject.optBoolean("is_close");
                    if (isClose) {
                        reviewDialog.dismiss();
                        return;
                    }
                    String tipContent = jsonObject.optString("tip_content");
                    ToastUtil.showToastLong(getApplicationContext(), tipContent);
                } catch (Exception e) {
                    e.printStackTrace();
                    reviewDialog.dismiss();
                }
            } else if (msg.what == MSG_UPLOAD_IMAGE) {
                // Starts a native image upload from the page's JSON settings.
                String json = (String) msg.obj;
                showUploadPicDialog(json);
            }
        }
    };

    /**
     * Receives Alipay results and passes them to the page. Status "9000" calls zfb_success, and
     * any other status is passed to zfb_fail.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AlipayManager.SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    LogUtil.i("payResult = " + payResult.toString());
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        ToastUtil.showToastShort(VideoDetailActivity.this, "支付成功");
                        webView.loadUrl("javascript: zfb_success()");
                    } else {
                        webView.loadUrl("javascript: zfb_fail('" + resultInfo + "')");
                    }
                    break;
                }
                // Message 11 only shows its object as a check result toast.
                case 11: {
                    ToastUtil.showToastShort(VideoDetailActivity.this, "检查结果为：" + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The WeChat payment result comes back by broadcast. A missing "flag" reads as 0, which counts
     * as success; any other value is passed to wzf_fail with the trade number.
     */
    private BroadcastReceiver wechatPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("flag", 0);
            if (code == 0) {
                webView.loadUrl("javascript: wzf_success('" + tradeNo + "')");
            } else {
                webView.loadUrl("javascript: wzf_fail('" + tradeNo + "','" + code + "')");
            }
        }
    };

    /**
     * Passes the authorisation code to the page as a JSON string literal; a missing code becomes
     * the JS value null.
     */
    private BroadcastReceiver wechatCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            webView.loadUrl("javascript: appWxAuth2(" + JSONObject.toJSONString(code).replace("%", "\\u0025") + ")"); // a JS string, with no % for the URL to decode
        }
    };

    /**
     * Drives the upload pipeline. Message 0 opens the keyboard for the review dialog. Message 1
     * checks the next queued image by checksum, or goes to message 2 when there is no checkUrl or
     * no image left. Message 2 uploads the next image directly, or finishes.
     */
    @SuppressLint("HandlerLeak")
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                InputUtils.showKeyBoard(getApplicationContext(), reviewEditText);
            } else if (msg.what == 1) {
                // Example with checkUrl set, A already stored and B new: A's check returns "u1",
                // B's check returns empty, B is uploaded and returns "u2". With the queue empty,
                // the page receives ["u1","u2"].
                if (TextUtils.isEmpty(checkUrl) || pendingPaths.size() <= 0) {
                    this.sendEmptyMessage(2);
                    return;
                }
                uploadImageByMd5(pendingPaths.get(0));
            } else if (msg.what == 2) {
                if (pendingPaths.size() > 0) {
                    uploadImage(pendingPaths.remove(0));
                } else {
                    dismissLoading();
                    // Sends all results as one JSON array, in queue order.
                    String json = "[" + TextUtils.join(",", uploadedUrls) + "]";
                    webView.loadUrl("javascript: callbackUploadImage('" + callbackName + "','" + json + "')");

                    // The upload settings are cleared, so later picker results go back to the
                    // WebView chooser.
                    uploadUrl = null;
                    cropWidth = 0;
                    cropHeight = 0;
                    uploadLimit = 0;
                }
            }
        }
    };

    /**
     * Replies to the checksum check (1) and the upload (2) are parsed here rather than in the base
     * class, so their 400, success and error paths all feed uploadHandler. Other ids use the base
     * handling.
     */
    @Override
    public void onSuccess(String body, int apiId) {
        switch (apiId) {
            case 1:
            case 2:
                // The slot is freed before handling, because the handler may start the next
                // request in the same slot.
                requestInProgress[apiId] = false;
                LogUtil.json("http", body);
                ApiResponse response;
                try {
                    response = JSONObject.parseObject(body, ApiResponse.class);
                } catch (Exception e) {
                    handleBaseJsonException(apiId);
                    return;
                }

                if (response == null) {
                    handleBaseJsonException(apiId);
                    return;
                }

                int errorCode = response.getCode();
                switch (errorCode) {
                    case 400:
                        handleResult400(response.getMsg(), apiId);
                        break;
                    // 正常返回
                    case 200:
                        handleJson(response.getData(), apiId, false);
                        break;
                    // Codes 5000 and 5001 replace the content with the hint view showing the
                    // server message.
                    case 5000:
                    case 5001:
                        showHintView();
                        hintText.setVisibility(View.VISIBLE);
                        hintText.setText(response.getMsg());
                        dataLayout.setVisibility(View.GONE);
                        break;
                    default:
                        showToast(response.getMsg());
                        break;
                }
                break;
            default:
                super.onSuccess(body, apiId);
        }

    }

    /**
     * Builds share targets from a colon-separated code list: "1" and "2" are the WeChat icons, and
     * "3" and "4" the QQ icons. Unknown codes are skipped and repeated codes repeat. For example,
     * "1:3:9" gives two items. An empty string gives all four, each typed with videoType.
     */
    public List<ShareItem> setShareType(String shareType) {
        List<ShareItem> shareItemList = new ArrayList<>();
        if (TextUtils.isEmpty(shareType)) {
            shareItemList.add(new ShareItem(videoType, R.drawable.ic_video_wechat));
            shareItemList.add(new ShareItem(videoType, R.drawable.ic_video_wxcircle));
            shareItemList.add(new ShareItem(videoType, R.drawable.ic_video_qq));
            shareItemList.add(new ShareItem(videoType, R.drawable.ic_video_qqzone));
            return shareItemList;
        }
        String[] types = shareType.split(":");
        if (types != null) {
            for (String type : types) {
                switch (type) {
                    case "1":
                        shareItemList.add(new ShareItem(type, R.drawable.ic_video_wechat));
                        break;
                    case "2":
                        shareItemList.add(new ShareItem(type, R.drawable.ic_video_wxcircle));
                        break;
                    case "3":
                        shareItemList.add(new ShareItem(type, R.drawable.ic_video_qq));
                        break;
                    case "4":
                        shareItemList.add(new ShareItem(type, R.drawable.ic_video_qqzone));
                        break;
                }
            }
        }
        return shareItemList;
    }

    /**
     * One share target: its code and the icon resource to show.
     */
    class ShareItem {
        public String type;
        public int iconRes;

        public ShareItem() {

        }

        public ShareItem(String type, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
        }
    }

    /**
     * Shows the reward sheet only when the page sent reward data. The dialog is built on first use
     * and reused after that. A tap on a price starts that payment and closes the sheet.
     */
    public void showVideoRewardDialog() {
        if (rewardInfo == null) {
            return;
        }
        if (rewardDialog == null) {
            rewardDialog = new Dialog(this, R.style.DialogStyleFullBGChange);
            View view = LayoutInflater.from(this).inflate(R.layout.view_reward_layout, null);
            rewardDialog.setContentView(view);
            rewardDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
            Window dialogWindow = rewardDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.anim_downup_style);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;

            GridView priceGV = (GridView) view.findViewById(R.id.view_reward_gv_price);
            TextView userNameTV = (TextView) view.findViewById(R.id.view_reward_tv_username);
            SimpleDraweeView headView = (SimpleDraweeView) view.findViewById(R.id.view_reward_iv_head);
            ImageView closeImageView = (ImageView) view.findViewById(R.id.view_reward_iv_close);

            imageLoader.displayCircle(headView, rewardInfo.getUser().getHeadimgurl());
            userNameTV.setText(rewardInfo.getUser().getNickname());
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rewardDialog.dismiss();
                }
            });
            // Puts a 0.01 option first in the server's list when the dialog is built. For example,
            // [1, 5] becomes [0.01, 1, 5].
            rewardInfo.getMoney().add(0, 0.01f);
            priceGV.setAdapter(new RewardAdapter(this, rewardInfo.getMoney()));
            priceGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list the adapter shows, with 0.01 first.
                    requestReward(rewardInfo.getMoney().get(position));
                    rewardDialog.dismiss();
                }
            });
        }
        rewardDialog.show();
    }

    /**
     * Downloads an image into DCIM under the current millis plus ".jpg" while a blocking progress
     * dialog shows. Success or failure closes the dialog with a toast.
     */
    private void saveImage(String url) {
        saveDialog = ProgressDialog.show(this, null,
                "正在保存图片...", true);
        final String tempName = System.currentTimeMillis() + ".jpg";
        HttpHelper.download(url, null, new com.lzy.okgo.callback.FileCallback(DCIM_DIR, tempName) {

            @Override
            public void onError(okhttp3.Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(getApplicationContext(), "图片保存失败");
                saveDialog.dismiss();
            }

            // The media-scan broadcast adds the new file to the gallery.
            @Override
            public void onSuccess(File file, okhttp3.Call call, Response response) {
                // 把文件插入到系统图库
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + DCIM_DIR + "/" + tempName)));
                ToastUtil.showToastShort(getApplicationContext(), "已保存到手机相册");
                saveDialog.dismiss();
            }
        }, 0);
    }

    /**
     * Opens the picker for a native upload. "upload_url" is required. "limit" 1 with a positive
     * crop size opens the crop picker; any other limit opens the plain picker, which allows
     * several picks. The play state is captured before pausing.
     */
    private void showUploadPicDialog(String json) {
        Dialog lastDialog = picDialog;
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(json);
            uploadUrl = jsonObject.optString("upload_url");
            if (TextUtils.isEmpty(uploadUrl)) {
                return;
            }
            uploadLimit = jsonObject.optInt("limit");
            checkUrl = jsonObject.optString("check_url");
            if (uploadLimit == 1) {
                cropWidth = jsonObject.optInt("crop_width");
                cropHeight = jsonObject.optInt("crop_height");
                if (cropWidth <= 0 || cropHeight <= 0) {
                    picDialog = PhotoDialogs.makeDialogForGetPic(this, uploadClickListener, cropDismissListener);
                } else {
                    picDialog = PhotoDialogs.makeDialogForGetPic(this, cropClickListener, cropDismissListener);
                }
            } else {
                picDialog = PhotoDialogs.makeDialogForGetPic(this, uploadClickListener, cropDismissListener);
            }
            picDialog.show();
            wasPlaying = videoView.isPlaying() || videoPreparing;
            dialogShowing = true;
            videoView.pause();

        } catch (Exception e) {
            e.printStackTrace();
            // If the new dialog was created before the failure, it is still shown.
            if (picDialog != lastDialog) {
                picDialog.show();
            }
        }
    }

    /**
     * Routes picker results. With no uploadUrl, a picked or captured image completes the WebView
     * chooser; otherwise it enters the upload queue. Crop requests go through the cropper, whose
     * output is uploaded as one image. Results that are not OK only cancel the chooser requests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.e("onactivity requestCode=" + requestCode);
        // Only successful results reach this branch; cancels are handled in the else branch at the
        // end.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_SELECT) {
                ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
                // Chooser images go through handleChosenImage, which scales them and returns the
                // first picked path only.
                if (TextUtils.isEmpty(uploadUrl)) {
                    LogUtil.i("picture = " + pathList.get(0));
                    handleChosenImage(data, pathList.get(0));
                } else {
                    startImageUpload(pathList, null);
                }
            } else if (requestCode == PhotoPicker.REQUEST_CAMERA) {
                if (TextUtils.isEmpty(uploadUrl)) {
                    String picturePath = PhotoPicker.getInstance().getCameraPath();
                    if (!TextUtils.isEmpty(picturePath)) {
                        handleChosenImage(data, picturePath);
                    }
                } else {
                    startImageUpload(new ArrayList<String>(), PhotoPicker.getInstance().getCameraPath());
                }
            } else if (requestCode == PhotoPicker.REQUEST_SELECT_FOR_CUT) {
                // Crop flows run in two steps: this result starts the cropper, and REQUEST_CUT
                // brings the cropped file back.
                PhotoPicker.getInstance().CutPicFormPictrue(this, data);
            } else if (requestCode == PhotoPicker.REQUEST_CAMERA_FOR_CUT) {
                PhotoPicker.getInstance().CutPicFormCamera(this, data);
            } else if (requestCode == PhotoPicker.REQUEST_CUT) {
                File cutFile = PhotoPicker.getInstance().getCutPic();
                if (cutFile != null) {
                    startImageUpload(new ArrayList<String>(), cutFile.getAbsolutePath());
                } else {
                    showToast("图片裁剪失败");
                }
            } else if (requestCode == fileChooserRequestCode) {
                // A file chooser result without data completes the callback with null.
                if (data == null || data.getData() == null) {
                    ToastUtil.showToastShort(VideoDetailActivity.this, "文件读取失败");
                    if (Build.VERSION.SDK_INT >= 21) {
                        chromeClient.setOnReceiveValues(null);
                    } else {
                        chromeClient.setOnReceiveValue(null);
                    }
                    return;
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValues(data);
                } else {
                    chromeClient.setOnReceiveValue(data.getData());
                }
            }
        } else if (((requestCode == PhotoPicker.REQUEST_CAMERA || requestCode == PhotoPicker.REQUEST_SELECT) && TextUtils.isEmpty(uploadUrl))
                || requestCode == fileChooserRequestCode) {
            // A cancelled chooser, or a cancelled image pick with no upload pending, must still
            // complete the page's callback.
            if (Build.VERSION.SDK_INT >= 21) {
                chromeClient.setOnReceiveValues(null);
            } else {
                chromeClient.setOnReceiveValue(null);
            }
        }
    }

    /**
     * At the end of playback the player view is removed and playStarted is cleared, so the next
     * start builds a new player. The cover and end panel are shown. In fullscreen, with prefetched
     * details, the next video plays.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playCompleted = true;
        playStarted = false;
        // Removing the view here is why replay uses playVideo's fresh-start branch.
        videoContainer.removeAllViews();
        progressHandler.removeCallbacks(progressUpdater);
        imageLoader.display(placeholderImage, videoCover);
        lastPosition = 0;
        if (fullscreen) {
            showEndStateFullscreen();
            if (videoDetail != null) {
                playNextVideo();
            }
        } else {
            showEndStateNormal();
        }
    }

    // 全屏播放结束后接着播放已取到的下一个视频，与推荐视频一样经 newvideo 打开
    private void playNextVideo() {
        // The JSON uses the same keys the newvideo branch reads. Keeping the current resolution
        // means the next video uses the current layout.
        JSONObject open = new JSONObject();
        open.put("videourl", videoDetail.getVideo_url());
        open.put("imageurl", videoDetail.getVideo_cover());
        open.put("title", videoDetail.getTitle());
        open.put("weburl", videoDetail.getWeb_url());
        open.put("id", videoDetail.getId());
        open.put("video_duration", videoDetail.getVideo_duration());
        open.put("resolution", resolution);
        // Cleared before chaining, so the next completion does not replay the same item.
        videoDetail = null;
        changeFullscreen();
        // URL-encoded so that the newvideo branch's decode gets the JSON back unchanged.
        handleUrlScheme(webView, schemePrefix + "newvideo?" + URLEncoder.encode(open.toJSONString()));
    }

    /**
     * Layout first, then permissive thread rules and hardware acceleration, then view binding and
     * the first page load. Without a video id there is no ad request to start the network check,
     * so it runs here directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_video_detail_layout);
        if (Build.VERSION.SDK_INT >= 11) {
            // permitAll turns off StrictMode thread checks for the main thread.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // Must run before loadUrl, because the WebView callbacks use the views bound here.
        initListener();
        if (!NetworkUtils.isAvailable(getApplicationContext())) {
            errorLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(videoId)) {
            checkNetworkForPlay();
        }
        webView.loadUrl(webUrl);
    }

    /**
     * Tells the page the window is closing, stops all timers and handler messages, releases the
     * player, destroys the WebView and unregisters both receivers. Unregistering a receiver that
     * was never registered throws, which is why each call is wrapped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.loadUrl("javascript: window_close()");
        progressHandler.removeCallbacks(progressUpdater);
        hideHandler.removeCallbacks(hideControlsRunnable);
        playbackHandler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
        try {
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(wechatPayReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(wechatCheckReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true marks the error as handled. playError makes the next play tap rebuild the
     * player and seek back to lastPosition.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        loadingBar.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.ic_index_video_play);
        playError = true;
        progressHandler.removeCallbacks(progressUpdater);
        return true;
    }

    /**
     * Counts buffering-end events. Each event schedules a check 10 s later that clears the count
     * if the spinner is hidden by then. Two ends in that window show a toast, call playVideo,
     * which toggles a started video, and reset the count.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {

        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            bufferCount++;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingBar.getVisibility() == View.GONE) {
                    bufferCount = 0;
                }
            }
        }, 10 * 1000);
        if (bufferCount >= 2) {
            showToast("网络不通畅，请稍后再继续播放");
            playVideo(videoUrl);
            loadingBar.setVisibility(View.GONE);
            bufferCount = 0;
        }
        return true;
    }

    /**
     * A video ad is paused, and if it was already paused, meaning a dialog had paused it, open
     * dialogs are closed. An image ad's countdown is stopped the same way. Otherwise the main
     * video records its position and whether to resume, then pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (hasAd && adType == 1 && !adCompleted && adVideoView != null) {
            if (!adVideoView.isPlaying()) {
                if (reviewDialog != null) {
                    reviewDialog.dismiss();
                }
                ShareDialog.getInstance().dismissDialog();
            }
            adVideoView.pause();
            return;
        } else {
            LogUtil.i("bbbb = " + playbackHandler.hasMessages(MSG_AD_COUNTDOWN));
            // No pending tick while an image ad is showing means a dialog had already stopped the
            // countdown.
            if (hasAd && adType == 0 && !adCountdownEnded) {
                if (!playbackHandler.hasMessages(MSG_AD_COUNTDOWN)) {
                    if (reviewDialog != null) {
                        reviewDialog.dismiss();
                    }
                    ShareDialog.getInstance().dismissDialog();
                }
                playbackHandler.removeMessages(MSG_AD_COUNTDOWN);
                LogUtil.e("COUNTDOWN TIME!" + adCountdown);
                return;
            }
            if (videoView == null) {
                return;
            }
            lastPosition = videoView.getCurrentPosition();
            // Record states and pause everything
            LogUtil.i("onPause()");
            LogUtil.e("isCurrentVideoPlaying = " + wasPlaying);
            LogUtil.e("isDialogShow = " + dialogShowing);
            LogUtil.e("vvVideo.isPlaying() = " + videoView.isPlaying());
            // Resume only if the video was playing on its own. A pause caused by a dialog is left
            // to that dialog's dismiss listener.
            wasPlayingOnPause = !(dialogShowing) && videoView.isPlaying();
            videoView.pause();
            hideHandler.removeCallbacks(hideControlsRunnable);
        }
    }

    /**
     * The first frame is ready: preparing ends and the progress loop starts.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        videoPreparing = false;       // 在视频准备之后（第一帧）再设置为false
        progressHandler.post(progressUpdater);
        mediaPlayer = mp;
    }

    /**
     * Previews the target time while dragging. For example, progress 25 with a 120000 ms duration
     * shows "00:30".
     */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (videoView != null) {
            long newPosition = bar.getProgress() * videoView.getDuration() / 100;
            startTimeText.setText(formatTime(newPosition));
        }
    }

    /**
     * Resumes the WebView by reflection, then an unfinished ad. The main video resumes only if it
     * started, has not completed, and either needResume or the pause snapshot asks for it; this
     * goes through the play button so it uses the same toggle as a tap. needResume is consumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasAd && adType == 1 && !adCompleted && adVideoView != null) {
            adVideoView.start();
            return;
        } else if (hasAd && adType == 0 && !adCountdownEnded && adImage != null) {
            playbackHandler.removeMessages(MSG_AD_COUNTDOWN);
            playbackHandler.sendEmptyMessage(MSG_AD_COUNTDOWN);
            return;
        }

        LogUtil.d("ONRESUME!", !playCompleted + ":" + playStarted + ":" + dialogShowing + ":" + wasPlaying + ":" + wasPlayingOnPause);

        // By the time of a resume, mobileDataAllowed is true, so performClick reaches playVideo's
        // toggle and restarts playback.
        if (!(playCompleted) && (playStarted) && (needResume || (wasPlayingOnPause))) {
            hideHandler.postDelayed(hideControlsRunnable, 3000);
            playButton.performClick();
        } else if (playCompleted) {
            videoView.pause();
            videoView.stopPlayback();
        }
        needResume = false;
    }

    /**
     * seeking stops progressUpdater from moving the thumb during the drag, and the controls stay
     * visible.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        hideHandler.removeCallbacks(hideControlsRunnable);
        seeking = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideHandler.removeCallbacks(hideControlsRunnable);
    }

    /**
     * Seeks to the dropped percent and starts playback. A completed video is restarted first so
     * there is a player to seek in.
     */
    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        bufferCount = 0;
        seeking = false;
        videoView.getDuration();
        // Integer arithmetic. For example, 40 × 90000 / 100 = 36000 ms.
        int newPosition = bar.getProgress() * videoView.getDuration() / 100;

        if (playCompleted) {
            playVideo(videoUrl);
        }

        videoView.seekTo(newPosition);
        videoView.start();
        playButton.setImageResource(R.drawable.ic_index_video_pause);
        hideHandler.postDelayed(hideControlsRunnable, 3000);
    }

    /**
     * On Wi-Fi, playback is allowed and starts at once. On any other network a prompt appears, and
     * only "play" grants consent; after a cancel, the cover's play button asks again.
     */
    private void checkNetworkForPlay() {
        if (NetworkUtils.isWifiConnected(getApplicationContext())) {
            mobileDataAllowed = true;
            tryStartPlayback();
            return;
        }

        // Consent is cleared for each check, so a newvideo on mobile data asks again.
        mobileDataAllowed = false;
        DialogUtils.showDialog(this, "您当前正在使用移动网络，播放视频将消耗流量", "播放", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {
                            mobileDataAllowed = true;
                            tryStartPlayback();
                        }
                    }
                }
        );
    }

    /**
     * Has two modes. Once a video has started, it toggles pause and resume, and after an error it
     * rebuilds the player at lastPosition. Otherwise it starts fresh, which needs a loaded page
     * and a connection; type "-5" skips the connection check.
     */
    private void playVideo(String link) {
        if (playStarted) {
            if (videoView.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_index_video_play);
                dimView.setVisibility(View.VISIBLE);
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                mediaController.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                // After an error a new player is built, and the seek bar is set from the saved
                // position. For example, 45000 of 180000 ms gives 25.
                if (playError) {
                    if (!NetworkUtils.isConnected(getApplicationContext()) && !"-5".equals(videoType)) {
                        loadingBar.setVisibility(View.GONE);
                        showToastIcon("请检查网络设置");
                        return;
                    }
                    resetVideoView();
                    placeholderImage.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    int progress = (int) (((float) lastPosition / videoDuration) * 100f);
                    progressSeekBar.setProgress(progress);
                    progressSeekBar.setMax(100);
                    videoView.setVideoPath(link);
                    // Seeking before start resumes from where the error happened.
                    videoView.seekTo((int) lastPosition);
                    videoView.start();
                    playError = false;
                } else {
                    playButton.setImageResource(R.drawable.ic_index_video_pause);
                    videoView.start();
                    dimView.setVisibility(View.GONE);
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            placeholderImage.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            hideHandler.removeCallbacks(hideControlsRunnable);
            hideHandler.postDelayed(hideControlsRunnable, 3000);
        } else {
            // A fresh start before onPageFinished is ignored; onPageFinished starts playback
            // through tryStartPlayback.
            if (!pageLoaded) {
                return;
            }
            if (NetworkUtils.isConnected(getApplicationContext()) || "-5".equals(videoType)) {
                resetVideoView();
                placeholderImage.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                // Marked as preparing until onPrepared, so dialogs opened meanwhile still treat
                // the video as playing.
                videoPreparing = true;
                videoView.setRender(2);
                videoView.setVideoPath(link);
                videoView.start();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                showPlayingControls();
                playButton.setImageResource(R.drawable.ic_index_video_pause);
                playStarted = true;
                playCompleted = false;
                hideHandler.removeCallbacks(hideControlsRunnable);
                hideHandler.post(hideControlsRunnable);
            } else {
                loadingBar.setVisibility(View.GONE);
                showToastIcon("请检查网络设置");
            }
        }
    }

    /**
     * A tap on the video toggles the overlay once playback has started. The play button stays
     * hidden while the spinner shows. Taps after completion in landscape are ignored, and every
     * event is consumed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (playStarted) {
                    if (playCompleted && isScreenChange()) {
                        return true;
                    }

                    if (progressLayout.isShown()) {
                        progressLayout.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);
                        dimView.setVisibility(View.GONE);
                    } else {
                        progressLayout.setVisibility(View.VISIBLE);
                        if (loadingBar.getVisibility() == View.VISIBLE) {
                            playButton.setVisibility(View.GONE);
                        } else {
                            playButton.setVisibility(View.VISIBLE);
                        }
                        mediaController.setVisibility(View.VISIBLE);
                        dimView.setVisibility(View.VISIBLE);
                    }
                    hideHandler.removeCallbacks(hideControlsRunnable);
                    hideHandler.postDelayed(hideControlsRunnable, 3 * 1000);
                }
            }
            // Consuming every event means the container's children never receive touches.
            return true;
        }
    };

    /**
     * Opens the comment sheet; it is built once and reused. The title is set, the default text is
     * filled with the cursor at its end, or else the hint is used. The keyboard opens 300 ms
     * later. An unfinished ad is paused, otherwise the main video.
     */
    @SuppressLint("InflateParams")
    private void showReviewDialog(String tip, String quote, String placeHolder) {
        if (reviewView == null) {
            reviewView = layoutInflater.inflate(R.layout.dialog_web_review, null);
            reviewView.findViewById(R.id.dialog_web_review_tv_cancel).setOnClickListener(this);
            reviewView.findViewById(R.id.dialog_web_review_tv_send).setOnClickListener(this);
            reviewTitle = (TextView) reviewView.findViewById(R.id.dialog_web_review_tv_title);
            reviewEditText = (EditText) reviewView.findViewById(R.id.dialog_web_review_et_content);
            reviewDialog = new Dialog(this, R.style.DialogStyleNoFullBGChange);
            reviewDialog.setContentView(reviewView);
            reviewDialog.setCanceledOnTouchOutside(true);
            reviewDialog.setOnDismissListener(reviewDismissListener);
            Window dialogWindow = reviewDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
        }
        reviewTitle.setText(tip);
        // With no default text the hint is shown instead, but only if the hint is non-empty.
        if (TextUtils.isEmpty(quote)) {
            if (!TextUtils.isEmpty(placeHolder)) {
                reviewEditText.setHint(placeHolder);
            }
        } else {
            reviewEditText.setText(quote);
            reviewEditText.setSelection(quote.length());
        }
        reviewDialog.show();
        // The delay lets the dialog window attach before the keyboard is requested.
        uploadHandler.sendEmptyMessageDelayed(0, 300);
        dialogShowing = true;
        if (hasAd && adType == 1 && !adCompleted && adVideoView != null) {
            adVideoView.pause();
            return;
        } else if (hasAd && adType == 0 && !adCountdownEnded) {
            playbackHandler.removeMessages(MSG_AD_COUNTDOWN);
            LogUtil.e("COUNTDOWN TIME!" + adCountdown);
            return;
        }
        wasPlaying = videoView.isPlaying() || videoPreparing;
        videoView.pause();
    }

    /**
     * When the sheet closes without Send, the page gets is_send false with the current text. The
     * field and flag are then reset, and an unfinished ad or the earlier play state is resumed.
     */
    private DialogInterface.OnDismissListener reviewDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            LogUtil.e("dialogBtnClicked review = " + picPicked);
            if (!picPicked) {
                String json = "{\"is_send\":false, \"text\":" + toJsJsonString(reviewEditText.getText().toString().trim()) + "}";
                webView.loadUrl("javascript: callbackEditText('" + callbackName + "', '" + json + "')");
            }
            picPicked = false;
            reviewEditText.setText("");

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            LogUtil.e("------onPicDismiss------");
            dialogShowing = false;
            if (!paused) {
                paused = false;
                if (hasAd && adType == 1 && !adCompleted && adVideoView != null) {
                    adVideoView.start();
                    return;
                }
                if (hasAd && adType == 0 && !adCountdownEnded && adImage != null) {
                    playbackHandler.removeMessages(MSG_AD_COUNTDOWN);
                    playbackHandler.sendEmptyMessage(MSG_AD_COUNTDOWN);
                    return;
                }
            }
            if (!playCompleted && wasPlaying) {
                videoView.start();
            }
        }
    };

    /**
     * Closes the chooser's image dialog. With no option picked, the earlier play state resumes and
     * the chooser is cancelled. After a pick, needResume lets onResume restart playback when the
     * picker returns.
     */
    private DialogInterface.OnDismissListener picDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            LogUtil.e("------onPicDismiss------");
            dialogShowing = false;
            if (!picPicked) {
                if (!playCompleted && wasPlaying) {
                    videoView.start();
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValues(null);
                } else {
                    chromeClient.setOnReceiveValue(null);
                }
            } else {
                needResume = wasPlaying;
            }
            picPicked = false;
        }
    };

    /**
     * Writes the app cookies onto each domain: a fixed list plus the configured comma-separated
     * extras. Login cookies, including the encrypted user info, are written only when logged in;
     * version and channel are always written, and cookie info when configured. Max-Age 3600 takes
     * precedence over the expires date, so the cookies last one hour.
     */
    @SuppressLint("NewApi")
    protected void initCookies() {
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            try {
                if (Build.VERSION.SDK_INT > 20) {
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
            } catch (Exception e) {
                LogUtil.e("cookie manager setAcceptThirdPartyCookies error:\n" + e.getMessage());
            }
            // The list is rebuilt on every call, so config domains do not pile up across calls.
            domainList = new ArrayList<>();
            domainList.add(".portal-one.example");
            domainList.add(".portal-two.example");
            domainList.add(".portal-three.example");
            domainList.add(".portal-three-com.example");
            domainList.add(".portal-three-cn.example");
            domainList.add(".portal-four.example");
            domainList.add(".portal-five.example");
            domainList.add(".portal-six.example");
            String domain_cookie = app.appConfig.getDomain_cookie();

            if (domain_cookie != null) {
                String[] domainCookieArr = domain_cookie.split(",");
                if (domainCookieArr != null && domainCookieArr.length > 0) {
                    for (int j = 0; j < domainCookieArr.length; j++) {
                        domainList.add(domainCookieArr[j]);
                    }
                }
            }
            // If the user info is missing, the text "error" is encrypted and used instead.
            String userInfoJson = "error";
            try {
                String lastTime = prefsHelper.getStringData("last_logined_time_160", null);
                userInfoJson = "{\"token\":\"" + "xht_" + app.userInfo.getXn().getUid() + "\",\"time\":\"" + lastTime + "\"}";
            } catch (Exception e) {
            }
            // The encrypted token JSON is URL-encoded so it fits in a cookie value.
            String userInfoStr = URLEncoder.encode(DesCipher.encode(userInfoJson), "utf-8");
            int versionCode = VersionUtils.getCurrentVersionCode(this);
            String extraInfo = ChannelUtils.getUmengChanel(this);
            for (String domain : domainList) {
                // 判断是否登录
                if (app.loggedIn) {
                    // Each domain gets its own setCookie call per name, with a matching domain
                    // attribute.
                    cookieManager.setCookie(domain, "uid=" + app.userInfo.getCookies().getUid() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                    cookieManager.setCookie(domain, "openid=" + app.userInfo.getCookies().getOpenid() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                    cookieManager.setCookie(domain, "wechat_id=" + app.userInfo.getCookies().getWechat_id() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                    cookieManager.setCookie(domain, "uc_userinfo=" + userInfoStr + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                }
                cookieManager.setCookie(domain, "app_version=" + versionCode + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                cookieManager.setCookie(domain, "app_channel=" + extraInfo + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                if (!TextUtils.isEmpty(app.appConfig.getCookie_info())) {
                    cookieManager.setCookie(domain, "app_cookie_info=" + app.appConfig.getCookie_info() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                }
            }
            // Pushes the cookies to storage so the first loadUrl sends them.
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the queue and results, fills the queue from either the picked list or a single path,
     * and starts the pipeline with a checksum check.
     */
    private void startImageUpload(ArrayList<String> pathList, String onlyOnePath) {
        pendingPaths = new ArrayList<>();
        uploadedUrls = new ArrayList<>();
        if (TextUtils.isEmpty(onlyOnePath)) {
            pendingPaths.addAll(pathList);
        } else {
            pendingPaths.add(onlyOnePath);
        }
        uploadHandler.sendEmptyMessage(1);
    }

    /**
     * Chooser image dialog: camera or gallery, one image. picPicked marks the choice so the
     * dismiss listener does not cancel the chooser.
     */
    private View.OnClickListener picClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            picDialog.dismiss();
            if (v.getId() == R.id.dialog_for_getpic_btn_camera) {
                picPicked = true;
                PhotoPicker.getInstance().startCamera(VideoDetailActivity.this);
            } else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {
                picPicked = true;
                PhotoPicker.getInstance().selectPictrue(VideoDetailActivity.this, false, 1, false, null);
            }
        }
    };

    /**
     * Upload picker. The limit sets how many images can be picked, and multi-select is on whenever
     * the limit is not 1; for example, a limit of 3 allows up to three.
     */
    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_for_getpic_btn_camera) {
                picPicked = true;
                PhotoPicker.getInstance().startCamera(VideoDetailActivity.this);
            } else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {
                picPicked = true;
                // Multi-select results return as REQUEST_SELECT with a list that onActivityResult
                // queues in full.
                PhotoPicker.getInstance().selectPictrue(VideoDetailActivity.this, false, uploadLimit, uploadLimit != 1, null);
            }
            picDialog.dismiss();
        }
    };

    /**
     * Crop picker used when limit is 1 and both crop sizes are positive; its results go through
     * the crop request codes.
     */
    private View.OnClickListener cropClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_for_getpic_btn_camera) {
                picPicked = true;
                PhotoPicker.getInstance().startCameraForCut(VideoDetailActivity.this);
            } else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {
                picPicked = true;
                PhotoPicker.getInstance().selectPictrueForCut(VideoDetailActivity.this);
            }
            picDialog.dismiss();
        }
    };

    /**
     * Shared by the upload pickers. With no option picked, the earlier play state resumes and the
     * upload settings are cleared, so a later chooser pick is not sent to the uploader.
     */
    private DialogInterface.OnDismissListener cropDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            LogUtil.e("------onPicDismiss------");
            dialogShowing = false;
            if (!picPicked) {
                if (!playCompleted && wasPlaying) {
                    videoView.start();
                }
                uploadUrl = null;
                cropWidth = 0;
                cropHeight = 0;
                uploadLimit = 0;
            } else {
                needResume = wasPlaying;
            }
            picPicked = false;
        }
    };
}
