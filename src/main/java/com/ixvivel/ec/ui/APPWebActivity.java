package com.ixvivel.ec.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.cache.model.ApiResponse;
import com.ixvivel.dialog.DialogUtils;
import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.LoadingActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.bean.ChatInfo;
import com.ixvivel.ec.model.ParamItem;
import com.ixvivel.ec.model.VersionInfo;
import com.ixvivel.ec.filter.ImageFilterConfig;
import com.ixvivel.ec.support.ShareDialog;
import com.ixvivel.ec.support.WechatPay;
import com.ixvivel.ec.support.alipay.AlipayManager;
import com.ixvivel.ec.support.alipay.PayResult;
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
import com.ixvivel.libs.photos.PhotoDialogs;
import com.ixvivel.libs.photos.PhotoPicker;
import com.ixvivel.libs.crypto.DesCipher;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class APPWebActivity extends BaseActivity {
    /**
     * Marks a navigation as a command for this activity. handleProtocolUrl strips it and matches
     * the rest by prefix. doClickAction also builds URLs with it, so title-bar buttons reuse the
     * same command path as the page.
     */
    final String protocolPrefix = "jkyprotocol://";
    /**
     * Target folder of saveImage; each file is named by the current millisecond time, so separate
     * saves normally get separate names.
     */
    private static final String dcimDir = Environment.getExternalStorageDirectory() + "/DCIM";
    private PullableWebView webView;
    /**
     * Thin progress bar whose width follows the load: onPageStart sets it to 5% of screenWidth,
     * and onProgressChanged sets it to newProgress percent of that width.
     */
    private View progressView;
    private PageWebViewClient webViewClient;
    private MyWebChromeClient chromeClient;
    private RelativeLayout contentLayout;
    private PullToRefreshLayout refreshLayout;

    private LinearLayout errorView;
    /**
     * Guards registerReceiver, so that repeated WeChat pay calls register wxPayReceiver only once;
     * both WeChat pay branches check and set it.
     */
    private boolean wxPayReceiverRegistered;
    /**
     * URL or protocol command from the starting intent, read in initData and used once in
     * onCreate.
     */
    private String link;
    /**
     * initCookies replaces this list with a filled one. It is passed to NetworkUtils.isOnDomains
     * as the allowed list before any page may open an in-app activity.
     */
    private ArrayList<String> domains = new ArrayList<String>();// 写 cookie 的域名：app 自己的页面
    /**
     * Real target held while an intermediate page loads first; onPageDone loads it once, clears
     * it, and leaves contentLayout hidden until that second load finishes.
     */
    String pendingUrl;
    /**
     * Set by onReceivedError and by the 30-second timeout, and cleared in onPageStart. While it is
     * set, progress above 60 no longer brings the WebView back in front of the error view.
     */
    private boolean loadFailed;
    private String currentUrl;
    private int screenWidth;
    private LinearLayout recordLayout;
    private String recordTag;
    private ProgressDialog saveProgressDialog;
    /**
     * True after a back navigation by getWebGoBack or getWebGoBackIndex, and false again after the
     * next touch. While it is true, onPageDone asks the page for its audio content through
     * showSource.
     */
    private boolean goingBack;
    /**
     * Action of the right title icon: 0 none (reset on every page start), 1 share using
     * shareParams, 2 open the video search screen.
     */
    private int shareButtonMode;
    /**
     * Query part of the show_share_btn command, stored still URL-encoded; doClickAction decodes a
     * copy to read check_login and passes the raw text back as a share command.
     */
    private String shareParams;
    /**
     * Trade number of the latest WeChat payment, echoed into wzf_success or wzf_fail when
     * wxPayReceiver fires.
     */
    private String tradeNo;
    /**
     * Camera/gallery choice dialog, shared by page uploads and WebView file inputs. Each new
     * dialog overwrites this field, and the click listeners dismiss whichever dialog is stored
     * here.
     */
    private Dialog pickerDialog;
    /**
     * Folder for the resized copies made before an upload or before a picked image goes back to
     * the WebView. The file names are fixed, so each new copy overwrites the previous one.
     */
    public final String cameraCacheDir = Environment.getExternalStorageDirectory().toString() + "/jky/webusecamora";

    /**
     * Request code used when the user/login command starts LoadingActivity.
     */
    protected final int loginRequestCode = 10000;
    private final int requestCodeMisc = 1001;
    /**
     * Request code of the system chooser opened for non-image file inputs; onActivityResult hands
     * its result to the chrome client.
     */
    private final int fileChooserRequestCode = 2201;

    /**
     * Shared flag that tells a dismiss listener a button already acted. Picker buttons and the
     * review send button set it, and every dismiss listener clears it. As a result the cancel path
     * runs only when a dialog closes without an action; that path sends a null file result, resets
     * the upload fields, or reports is_send false.
     */
    private boolean pickerHandled;
    /**
     * Decoded goal_url from the user/login command, or null when the command has none.
     */
    private String loginGoalUrl;
    private Tencent tencent;

    /**
     * Message codes for jsHandler. JavaScript interface methods run off the main thread, so each
     * one posts one of these codes and the view work happens in jsHandler on the main thread.
     */
    private final int MSG_GO_BACK = 1;// goback 1
    private final int MSG_COPY_TEXT = 2;// copy text
    private final int MSG_SHARE_DIALOG = 3;// show share dialog
    private final int MSG_SHARE = 4;// shareByType
    private final int MSG_NATIVE_ACTIVITY = 5;// go native activity
    private final int MSG_IMG_TO_BIG = 6;// image big dialog
    private final int MSG_LOGIN = 7;// login
    private final int MSG_LOGOUT = 8;// logout
    private final int MSG_TAB_POS = 9;// go tab activity by position(index)
    private final int MSG_OPEN_QQ = 10;// open appointed qq
    private final int MSG_OPEN_QQ_GROUP = 11;// open appointed qq group
    private final int MSG_REFRESH = 12;// refresh this page
    private final int MSG_CHECK_WECHAT_PAY = 13;// check wechat app pay
    private final int MSG_PAY_ALIPAY = 20;// alipay
    private final int MSG_PAY_WECHAT = 21;// wechat pay (no unify)
    private final int MSG_PAY_WECHAT_UNIFY = 221;// wechat pay (unify)
    private final int MSG_OPEN_XN_CHAT = 23;  //小能
    private final int MSG_SHOW_SOURCE = 24;
    private final int MSG_IMAGE_SAVE = 25; //保存图片
    private final int MSG_REFRESH_TAB = 26; //刷新tab，通过主tab中的title
    private final int MSG_UPLOAD_IMAGE = 180;//上传图片
    private final int MSG_SHOW_EDIT_TEXT = 181;//显示文字输入框
    private final int MSG_RECEIPT_EDIT_TEXT = 182;//输入结果（JS通知App关闭输入框）
    private final int MSG_PEDOMETER = 183;//同步步数
    private PopupWindow popupWindow;
    private TextView popupText;
    private View popupView;
    private Dialog reviewDialog;
    private View reviewView;
    private TextView reviewTitle;
    private EditText reviewEditText;
    /**
     * Local image paths still waiting, head first. startUpload fills it, the sign-check step
     * removes the head once it has a result, and the upload step removes the head before sending
     * it.
     */
    private ArrayList<String> uploadQueue;
    /**
     * Server data for each finished image, kept as JSON text: objects and arrays as they are,
     * anything else wrapped in quotes. This lets uploadHandler join them into a single JSON array
     * for callbackUploadImage.
     */
    private ArrayList<String> uploadResults;
    /**
     * Non-empty only while a page-requested upload is active. onActivityResult uses it to tell
     * page uploads apart from WebView file inputs, and both the final callback and
     * resetUploadDismissListener clear it.
     */
    private String uploadUrl;
    /**
     * First argument of callbackEditText and callbackUploadImage. nativeUploadImage and
     * showEditText both set it, so whichever ran last decides the name.
     */
    private String callbackName;
    /**
     * Image limit from the upload config. A limit of 1 with positive crop sizes selects the crop
     * flow; any value other than 1 turns on multi-select in the gallery.
     */
    private int uploadLimit;
    /**
     * Optional sign-check endpoint; when it is empty, message 1 of uploadHandler goes straight to
     * uploading.
     */
    private String checkUrl;
    /**
     * Read only when the limit is 1; both width and height must be positive to pick the crop flow.
     */
    private int cropWidth;
    private int cropHeight;
    /**
     * From is_receipt: when true, sending keeps the review dialog open until the page answers
     * through receiptEditText.
     */
    private boolean receiptRequired;
    /**
     * Id from the last share command. It is sent with the share callback and cleared when that
     * request succeeds, fails or gets a 400.
     */
    private String shareId;
    private String shareContentType;

    @SuppressLint("HandlerLeak")
    Handler jsHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_GO_BACK) {
                // true steps back one page and finishes when there is no history. false jumps to
                // the first history entry and finishes when there is nothing to go back to.
                boolean canBack = (Boolean) msg.obj;
                if (canBack) {
                    if (!getWebGoBack()) {
                        finish();
                    }
                } else {
                    if (!getWebGoBackIndex()) {
                        finish();
                    }
                }
            } else if (msg.what == MSG_COPY_TEXT) {
                String content = (String) msg.obj;
                LogUtil.e("js copy text = " + content);
                // Chooses the clipboard class by API level; both branches put the same text on the
                // clipboard.
                if (Build.VERSION.SDK_INT > 11) {
                    android.content.ClipboardManager c = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setText(content);
                } else {
                    android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setText(content);
                }
                ToastUtil.showToastShort(getApplicationContext(), "内容已复制到剪切板上");
            } else if (msg.what == MSG_SHARE_DIALOG) {
                Bundle data = msg.getData();
                String shareInfo = data.getString("shareInfo");
                String type = data.getString("type");
                showShareDialog(type, shareInfo);
            } else if (msg.what == MSG_SHARE) {
                Bundle data = msg.getData();
                String shareInfo = data.getString("shareInfo");
                String type = data.getString("type");
                shareByType(type, shareInfo);
            } else if (msg.what == MSG_NATIVE_ACTIVITY) {
                Bundle data = msg.getData();
                String clsName = data.getString("clsName");
                String paramsJson = data.getString("paramsJson");
                LogUtil.i("paramsJson = " + paramsJson);
                // Only pages on the cookie domains may open activities, and only for class names
                // that start with this app's package name plus a dot. Anything else is dropped
                // without a message.
                if (!NetworkUtils.isOnDomains(webView.getUrl(), domains) || !clsName.startsWith(getPackageName() + ".")) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), clsName);
                try {
                    // paramsJson is a JSON array of items with key, type and value; the type picks
                    // the putExtra overload. For example {"key":"id","type":"Int","value":"7"}
                    // puts the int 7 under id. Unknown types are skipped. A bad number stops the
                    // loop, but the activity still starts with the extras added so far.
                    if (!TextUtils.isEmpty(paramsJson)) {
                        JSONArray list = new JSONArray(paramsJson);
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                ParamItem item = JSONObject.parseObject(list.getString(i), ParamItem.class);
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
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToastLong(APPWebActivity.this, "暂无响应，请稍后重试");
                    return;
                }
                // Reached only after a successful start, because the catch returns.
                AnimUtils.pushLeftInAndOut(APPWebActivity.this);
            } else if (msg.what == MSG_TAB_POS) {
                Bundle data = msg.getData();
                int pos = data.getInt("pos");
                String paramsJson = data.getString("paramsJson");
                LogUtil.i("paramsJson = " + paramsJson);
                // Uses a broadcast instead of an activity start. It carries the tab index in
                // tab_pos plus typed extras parsed the same way as for MSG_NATIVE_ACTIVITY.
                Intent intent = new Intent("intent_action_show_msg_fragment_com.ixvivel.xht");
                intent.putExtra("tab_pos", pos);
                try {
                    if (!TextUtils.isEmpty(paramsJson)) {
                        JSONArray list = new JSONArray(paramsJson);
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                ParamItem item = JSONObject.parseObject(list.getString(i), ParamItem.class);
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
            } else if (msg.what == MSG_IMG_TO_BIG) {
                String imgUrl = (String) msg.obj;
                new ImageBigDialog(APPWebActivity.this, imgUrl);
            } else if (msg.what == MSG_LOGIN) {
                LogUtil.i("js login");
            } else if (msg.what == MSG_LOGOUT) {
                LogUtil.i("js logout");
                // Cookies are cleared before the logout broadcast, so the WebView stops sending
                // the user cookies that initCookies set.
                clearCookies();
                Intent intent = new Intent("intent_action_login_out_com.ixvivel.xht");
                sendBroadcast(intent);
            } else if (msg.what == MSG_REFRESH) {
                LogUtil.i("js refresh");
                refreshLayout.autoRefresh();
            } else if (msg.what == MSG_PAY_ALIPAY) {
                String payInfo = (String) msg.obj;
                // payHandler receives the outcome under AlipayManager.SDK_PAY_FLAG and reports it
                // to the page.
                AlipayManager.getInstance(APPWebActivity.this).pay(payInfo, payHandler);
            } else if (msg.what == MSG_PAY_WECHAT) {
                // Registers only on the first payment; the same receiver then serves both WeChat
                // pay variants.
                if (!wxPayReceiverRegistered) {
                    registerReceiver(wxPayReceiver, new IntentFilter("intent_action_weixin_pay_xht"));
                    wxPayReceiverRegistered = true;
                }
                Bundle data = msg.getData();
                tradeNo = data.getString("tradeNo");
                String time = data.getString("time");
                // When wxPay returns false, the page is reloaded instead of waiting for
                // wxPayReceiver.
                boolean result = WechatPay.getInstance(getApplicationContext()).wxPay(tradeNo, time);
                if (!result) {
                    LogUtil.i("重新加载");
                    webView.reload();
                }
            } else if (msg.what == MSG_PAY_WECHAT_UNIFY) {
                // Same steps as MSG_PAY_WECHAT; the two codes are handled identically here.
                if (!wxPayReceiverRegistered) {
                    registerReceiver(wxPayReceiver, new IntentFilter("intent_action_weixin_pay_xht"));
                    wxPayReceiverRegistered = true;
                }
                Bundle data = msg.getData();
                tradeNo = data.getString("tradeNo");
                String time = data.getString("time");
                boolean result = WechatPay.getInstance(getApplicationContext()).wxPay(tradeNo, time);
                if (!result) {
                    System.out.println("重新加载");
                    webView.reload();
                }
            } else if (msg.what == MSG_CHECK_WECHAT_PAY) {
                // wxAuthReceiver passes the returned code to the page as appWxAuth2. The app id
                // and wechatLoginPending are set before wxLogin starts.
                registerReceiver(wxAuthReceiver, new IntentFilter("intent_action_weixin_check_pay_xht"));
                ShareConfig.getInstance(app).setWXAppid(WechatPay.appId);
                app.wechatLoginPending = true;
                WeChatShareHelper wechatShareHelper = new WeChatShareHelper(getApplicationContext());
                wechatShareHelper.wxLogin();
            } else if (msg.what == MSG_OPEN_QQ) {
                String qq = (String) msg.obj;
                if (AppUtils.isQQClientAvailable(APPWebActivity.this)) {
                    // Builds the QQ client chat URL with the given number as uin; this runs only
                    // when the client is installed.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    showToast("您还未安装QQ客户端，无法咨询客服");
                }
            } else if (msg.what == MSG_OPEN_QQ_GROUP) {
                String qqgroup = (String) msg.obj;
                if (AppUtils.isQQClientAvailable(APPWebActivity.this)) {
                    if (tencent == null) {
                        tencent = Tencent.createInstance(ImageFilterConfig.appId, APPWebActivity.this);
                    }
                } else {
                    showToast("您还未安装QQ客户端，无法咨询客服");
                }
            } else if (msg.what == MSG_OPEN_XN_CHAT) {
                String chatJson = (String) msg.obj;
                LogUtil.e("xn", chatJson);
                try {
                    ChatInfo chatInfo = com.alibaba.fastjson.JSONArray.parseObject(chatJson, ChatInfo.class);
                } catch (Exception e) {
                }
            } else if (msg.what == MSG_IMAGE_SAVE) {
                String url = (String) msg.obj;
                saveImage(url);
            } else if (msg.what == MSG_REFRESH_TAB) {
                String tabName = (String) msg.obj;
                Intent intent = new Intent("com.ixvivel.xhtintent_action_refresh_tab_by_name");
                intent.putExtra("tabname", tabName);
                sendBroadcast(intent);
            } else if (msg.what == MSG_SHOW_SOURCE) {
                try {
                    // Calls the page's musicClose; this code is posted only when showSource
                    // reports non-empty audio content.
                    webView.loadUrl("javascript: musicClose()");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == MSG_SHOW_EDIT_TEXT) {
                try {
                    String result = (String) msg.obj;
                    // The config JSON supplies is_receipt, title, default_content and hint. A
                    // parse failure is only logged, and no dialog appears.
                    org.json.JSONObject json = new org.json.JSONObject(result);
                    receiptRequired = json.optBoolean("is_receipt");
                    showReviewDialog(json.optString("title"), json.optString("default_content"), json.optString("hint"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == MSG_RECEIPT_EDIT_TEXT) {
                try {
                    String result = (String) msg.obj;
                    org.json.JSONObject json = new org.json.JSONObject(result);
                    // is_close true dismisses the dialog. pickerHandled is already set by the send
                    // button, so no is_send false callback follows. Otherwise tip_content is shown
                    // and the dialog stays open. Unparsable JSON also dismisses the dialog.
                    boolean isClose = json.optBoolean("is_close");
                    if (isClose) {
                        reviewDialog.dismiss();
                    } else {
                        String content = json.optString("tip_content");
                        ToastUtil.showToastLong(getApplicationContext(), content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reviewDialog.dismiss();
                }
            } else if (msg.what == MSG_UPLOAD_IMAGE) {
                String result = (String) msg.obj;
                showUploadPicker(result);
            } else if (msg.what == MSG_PEDOMETER) {
                // Passes today's step count to the page's pedometer function as a bare number
                // literal.
                webView.loadUrl("javascript: pedometer(" + StepCounter.getInstance(APPWebActivity.this).getStepByToday() + ")");
            }

        }

    };

    /**
     * Turns the Alipay result on the main thread into a page call.
     */
    Handler payHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case AlipayManager.SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    LogUtil.i("payResult = " + payResult.toString());
                    String resultInfo = payResult.getResultStatus();
                    // Only the status "9000" counts as success. Every other status, including an
                    // empty one, goes to zfb_fail as a quoted string argument.
                    if (TextUtils.equals(resultInfo, "9000")) {
                        ToastUtil.showToastShort(APPWebActivity.this, "支付成功");
                        webView.loadUrl("javascript: zfb_success()");
                    } else {
                        webView.loadUrl("javascript: zfb_fail('" + resultInfo + "')");
                    }
                    break;
                case 11:
                    ToastUtil.showToastShort(APPWebActivity.this, "检查结果为：" + msg.obj);
                    break;
            }
        }
    };

    /**
     * A flag of 0 is reported with wzf_success, and any other value with wzf_fail plus the flag. A
     * missing flag extra defaults to 0 and so takes the success branch.
     */
    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", 0);
            if (flag == 0) {
                webView.loadUrl("javascript: wzf_success('" + tradeNo + "')");
            } else {
                webView.loadUrl("javascript: wzf_fail('" + tradeNo + "','" + flag + "')");
            }
        }
    };

    private BroadcastReceiver wxAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            webView.loadUrl("javascript: appWxAuth2(" + JSONObject.toJSONString(code).replace("%", "\\u0025") + ")"); // a JS string, with no % for the URL to decode
        }
    };

    /**
     * Message 0 is posted 30 seconds after each page start and switches to the error view.
     * onProgressChanged removes it once progress passes 60 without a failure.
     */
    Handler timeoutHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                dismissLoading();
                loadFailed = true;
                errorView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Exposed to page scripts as window.jkyjs. Its methods run off the main thread, so each one
     * only packs its arguments into a Message for jsHandler. Methods that take a callbackName
     * store it first.
     */
    public class JavaScriptInterfaceJKY {

        @JavascriptInterface
        public void goBack(boolean canGoBack) {
            Message msg = new Message();
            msg.what = MSG_GO_BACK;
            // The boolean is boxed into msg.obj and unboxed again in the MSG_GO_BACK branch.
            msg.obj = canGoBack;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void copyText(String content) {
            Message msg = new Message();
            msg.what = MSG_COPY_TEXT;
            msg.obj = content;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void shareDialog(String shareType, String shareInfo) {
            Message msg = new Message();
            msg.what = MSG_SHARE_DIALOG;
            Bundle data = new Bundle();
            data.putString("type", shareType);
            data.putString("shareInfo", shareInfo);
            msg.setData(data);
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void share(String shareType, String shareInfo) {
            Message msg = new Message();
            msg.what = MSG_SHARE;
            Bundle data = new Bundle();
            data.putString("type", shareType);
            data.putString("shareInfo", shareInfo);
            msg.setData(data);
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void goNativeActivity(String clsName, String paramsJson) {
            Message msg = new Message();
            msg.what = MSG_NATIVE_ACTIVITY;
            Bundle data = new Bundle();
            data.putString("clsName", clsName);
            data.putString("paramsJson", paramsJson);
            msg.setData(data);
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void img_to_big(String img_url) {
            Message msg = new Message();
            msg.what = MSG_IMG_TO_BIG;
            msg.obj = img_url;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void login() {
            jsHandler.sendEmptyMessage(MSG_LOGIN);
        }

        @JavascriptInterface
        public void logout() {
            jsHandler.sendEmptyMessage(MSG_LOGOUT);
        }

        @JavascriptInterface
        public void goTabPos(int pos, String paramsJson) {
            Message msg = new Message();
            msg.what = MSG_TAB_POS;
            Bundle data = new Bundle();
            data.putInt("pos", pos);
            data.putString("paramsJson", paramsJson);
            msg.setData(data);
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void openAppointedQQ(String qq) {
            Message msg = new Message();
            msg.what = MSG_OPEN_QQ;
            msg.obj = qq;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void openAppointedQQGroup(String qqgroup) {
            Message msg = new Message();
            msg.what = MSG_OPEN_QQ_GROUP;
            msg.obj = qqgroup;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void refresh() {
            jsHandler.sendEmptyMessage(MSG_REFRESH);
        }

        @JavascriptInterface
        public void checkWechatPay() {
            jsHandler.sendEmptyMessage(MSG_CHECK_WECHAT_PAY);
        }

        @JavascriptInterface
        public void pay_alipay(String payInfo) {
            LogUtil.i("payInfo = " + payInfo);
            Message msg = new Message();
            msg.what = MSG_PAY_ALIPAY;
            msg.obj = payInfo;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void pay_wechat(String tradeNo, String time) {
            LogUtil.i("tradeNo = " + tradeNo);
            LogUtil.i("time = " + time);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("tradeNo", tradeNo);
            data.putString("time", time);
            msg.setData(data);
            msg.what = MSG_PAY_WECHAT;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void pay_wechat_unify(String tradeNo, String time) {
            LogUtil.i("pay_wechat_unify tradeNo = " + tradeNo);
            LogUtil.i("pay_wechat_unify time = " + time);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("tradeNo", tradeNo);
            data.putString("time", time);
            msg.setData(data);
            msg.what = MSG_PAY_WECHAT_UNIFY;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void openXNChat(String chatJson) {
            LogUtil.e("xn","小能js调用");
            Message msg = new Message();
            try {
                // The chat JSON arrives URL-encoded; if decoding throws, msg.obj stays null.
                msg.obj = URLDecoder.decode(chatJson, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            msg.what = MSG_OPEN_XN_CHAT;

            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void image_save(String url) {
            LogUtil.i("image_save:" + url);
            Message msg = new Message();
            msg.obj = url;
            msg.what = MSG_IMAGE_SAVE;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void refresh_tab(String tabName) {
            LogUtil.i("refresh_tab name:" + tabName);
            Message msg = new Message();
            msg.obj = tabName;
            msg.what = MSG_REFRESH_TAB;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void showSource(String html) {
            LogUtil.e("js html", "html = " + html);
            // Only non-empty audio content posts MSG_SHOW_SOURCE; otherwise the content is just
            // logged.
            if (!TextUtils.isEmpty(html)) {
                jsHandler.sendEmptyMessage(MSG_SHOW_SOURCE);
            }

        }

        @JavascriptInterface
        public void nativeUploadImage(String callbackName, String configJson) {
            LogUtil.i("nativeUploadImage " + configJson);
            // Stored before the message is posted, so it is already set when the upload flow later
            // calls callbackUploadImage.
            APPWebActivity.this.callbackName = callbackName;
            Message msg = new Message();
            msg.obj = configJson;
            msg.what = MSG_UPLOAD_IMAGE;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void showEditText(String callbackName, String configJson) {
            LogUtil.i("showEdittext " + configJson);
            APPWebActivity.this.callbackName = callbackName;
            Message msg = new Message();
            msg.obj = configJson;
            msg.what = MSG_SHOW_EDIT_TEXT;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void receiptEditText(String receiptJson) {
            LogUtil.i("receiptEditText " + receiptJson);
            Message msg = new Message();
            msg.obj = receiptJson;
            msg.what = MSG_RECEIPT_EDIT_TEXT;
            jsHandler.sendMessage(msg);
        }


    }

    /**
     * Returns a picked or photographed image to a WebView file input. It scales the image to fit
     * 800x800, writes it over the fixed cache file, and sends that file's Uri to the callback the
     * chrome client holds for this API level. An empty path or any exception sends a null result
     * instead, so the page's file input is answered either way.
     */
    private void saveUploadImage(Intent data, String imagePath) {
        try {
            if (!TextUtils.isEmpty(imagePath)) {
                Bitmap b = ImageUtils.getSizedBitmap(800, 800, imagePath);
                FileHelper.saveBmpToSDCard(b, 100, cameraCacheDir, "upload_image_cache_small.jpg");
                // The bitmap is recycled once written; only the file is used after this.
                b.recycle();
                Uri photoUri = Uri.fromFile(new File(cameraCacheDir + File.separator + "upload_image_cache_small.jpg"));
                // The camera branch of onActivityResult can pass a null Intent, so a new one
                // carries the Uri.
                if (data == null) {
                    data = new Intent();
                }
                data.setData(photoUri);
                // From API 21 the callback takes a Uri array parsed from the Intent; older
                // versions take the single Uri.
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValues(data);
                } else {
                    chromeClient.setOnReceiveValue(photoUri);
                }
            } else {
                ToastUtil.showToastShort(APPWebActivity.this, "图片加载失败，请重试");
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValues(null);
                } else {
                    chromeClient.setOnReceiveValue(null);
                }
            }
        } catch (Exception e) {
            ToastUtil.showToastShort(APPWebActivity.this, "图片加载失败，请重试");
            if (Build.VERSION.SDK_INT >= 21) {
                chromeClient.setOnReceiveValues(null);
            } else {
                chromeClient.setOnReceiveValue(null);
            }
            e.printStackTrace();
        }
    }

    /**
     * Appends a marker with the app's version code to the WebView user agent. For example, version
     * code 123 adds " zhjky_xht_123 safari webkit;".
     */
    private void appendUserAgent(WebSettings settings) {
        String ua = settings.getUserAgentString();
        settings.setUserAgentString(ua + " zhjky_xht_" + VersionUtils.getCurrentVersionCode(this) + " safari webkit;");
    }

    /**
     * Starts a page-requested upload from its config JSON: upload_url is required, plus limit,
     * check_url and, for limit 1, crop_width and crop_height. An empty upload_url means nothing
     * happens. If the dialog closes without a choice, resetUploadDismissListener clears the upload
     * fields.
     */
    private void showUploadPicker(String result) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(result);
            uploadUrl = json.optString("upload_url");
            if (TextUtils.isEmpty(uploadUrl)) {
                return;
            }
            uploadLimit = json.optInt("limit");
            checkUrl = json.optString("check_url");
            // For example, limit 1 with crop sizes 200 and 200 uses cropPhotoListener, while limit
            // 1 with no crop sizes, or limit 9, uses limitedPhotoListener.
            if (uploadLimit == 1) {
                cropWidth = json.optInt("crop_width");
                cropHeight = json.optInt("crop_height");
                if (cropWidth > 0 && cropHeight > 0) {
                    pickerDialog = PhotoDialogs.makeDialogForGetPic(this, cropPhotoListener, resetUploadDismissListener);
                } else {
                    pickerDialog = PhotoDialogs.makeDialogForGetPic(this, limitedPhotoListener, resetUploadDismissListener);
                }

            } else {
                pickerDialog = PhotoDialogs.makeDialogForGetPic(this, limitedPhotoListener, resetUploadDismissListener);
            }
            pickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            if (pickerDialog != null) {
                pickerDialog.dismiss();
            }
        }

    }

    /**
     * Opens the share dialog from JSON with title, intro, link, image and tip. images_url is
     * optional: if it is missing or malformed the list stays null. An unparsable shareInfo shows
     * the failure toast.
     */
    private void showShareDialog(String shareType, String shareInfo) {
        try {
            LogUtil.i("shareDialog shareType:" + shareType);
            LogUtil.i("shareDialog shareInfo:" + shareInfo);
            org.json.JSONObject json = new org.json.JSONObject(shareInfo);
            String title = json.optString("title");
            String intro = json.optString("intro");
            String link = json.optString("link");
            String image = json.optString("image");
            String tip = json.optString("tip");
            List<String> images_url = null;
            // The nested try keeps a bad images_url from cancelling the whole share.
            try {
                String imgsJsonString = json.getString("images_url");
                images_url = com.alibaba.fastjson.JSONArray.parseArray(imgsJsonString, String.class);
            } catch (Exception jsone) {
            }
            ShareDialog.getInstance().setShareType(shareType).setDuotuHint(tip).showShareDialogSell(APPWebActivity.this, link, title, intro, image, images_url, shareListener);
        } catch (Exception e) {
            showToastIcon("分享信息获取失败");
            e.printStackTrace();
        }
    }

    /**
     * Shows the bottom text-input dialog. The views, dialog and dismiss listener are built on
     * first use and then reused, so later calls only refresh the title, text and hint. Closing
     * without sending reports is_send false with the trimmed text through callbackEditText.
     */
    @SuppressLint("InflateParams")
    private void showReviewDialog(String title, String content, String hint) {
        if (reviewView == null) {
            reviewView = layoutInflater.inflate(R.layout.dialog_web_review, null);
            reviewView.findViewById(R.id.dialog_web_review_tv_cancel).setOnClickListener(this);
            reviewView.findViewById(R.id.dialog_web_review_tv_send).setOnClickListener(this);
            reviewTitle = (TextView) reviewView.findViewById(R.id.dialog_web_review_tv_title);
            reviewEditText = (EditText) reviewView.findViewById(R.id.dialog_web_review_et_content);
            reviewDialog = new Dialog(this, R.style.DialogStyleNoFullBGChange);
            reviewDialog.setContentView(reviewView);
            reviewDialog.setCanceledOnTouchOutside(true);
            reviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtil.e("dialogBtnClicked review = " + pickerHandled);
                    if (!pickerHandled) {
                        // quote() turns the trimmed text into a JSON string literal before it goes
                        // into the object; for example, say "hi" becomes "say \"hi\"".
                        String res = "{\"is_send\":false, \"text\":" + org.json.JSONObject.quote(reviewEditText.getText().toString().trim()) + "}";
                        // escape for the single-quoted JS string literal
                        webView.loadUrl("javascript: callbackEditText('" + callbackName + "', '" + res.replace("\\", "\\\\").replace("'", "\\'") + "')");
                    }
                    // Reset on every dismiss so the next dialog starts in the cancel state. The
                    // text is cleared too, so the next dialog shows its hint unless
                    // default_content is given.
                    pickerHandled = false;
                    reviewEditText.setText("");
                }
            });

            // Stretches the dialog across the bottom edge by editing the window's attribute
            // object; it slides in with AnimBottom.
            Window window = reviewDialog.getWindow();
            window.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
        }
        reviewTitle.setText(title);
        // default_content takes priority over hint. With content, the cursor moves to its end; the
        // hint is set only when there is no content.
        if (!TextUtils.isEmpty(content)) {
            reviewEditText.setText(content);
            reviewEditText.setSelection(content.length());
        } else if (!TextUtils.isEmpty(hint)) {
            reviewEditText.setHint(hint);
        }

        reviewDialog.show();
        // Message 0 to uploadHandler opens the soft keyboard after 300 ms, once the dialog has had
        // time to show.
        uploadHandler.sendEmptyMessageDelayed(0, 300);
    }

    @SuppressLint("HandlerLeak")
    Handler uploadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                InputUtils.showKeyBoard(getApplicationContext(), reviewEditText);
                return;
            } else if (msg.what == 1) {
                if (TextUtils.isEmpty(checkUrl) || uploadQueue.size() <= 0) {
                    this.sendEmptyMessage(2);
                    return;
                }
                uploadSignedImage(uploadQueue.get(0));
                return;
            } else if (msg.what == 2) {
                if (uploadQueue.size() > 0) {
                    uploadImage(uploadQueue.remove(0));
                } else {
                    dismissLoading();
                    // For example, results {"id":1} and "abc" join into [{"id":1},"abc"].
                    String results = "[" + TextUtils.join(",", uploadResults) + "]";
                    // escape for the single-quoted JS string literal
                    webView.loadUrl("javascript: callbackUploadImage('" + callbackName + "','" + results.replace("\\", "\\\\").replace("'", "\\'") + "')");
                    // Clearing uploadUrl ends upload mode, so the next picker result goes back to
                    // a WebView file input.
                    uploadUrl = null;
                    cropWidth = 0;
                    cropHeight = 0;
                    uploadLimit = 0;
                }
            }
        }

    };

    /**
     * Creates a new queue and result list on every call. The queue holds the gallery list when
     * imagePath is empty, and otherwise the single camera or cropped path. Message 1 then starts
     * the first step.
     */
    private void startUpload(ArrayList<String> results, String imagePath) {
        uploadQueue = new ArrayList<String>();
        uploadResults = new ArrayList<String>();
        if (TextUtils.isEmpty(imagePath)) {
            uploadQueue.addAll(results);
        } else {
            uploadQueue.add(imagePath);
        }
        uploadHandler.sendEmptyMessage(1);
    }

    /**
     * Downloads the image into dcimDir under a timestamp name and shows a progress dialog that
     * closes on either outcome. On success, a media scanner broadcast for the file makes it appear
     * in gallery apps.
     */
    private void saveImage(String url) {
        saveProgressDialog = ProgressDialog.show(this, null, "正在保存图片...", true);
        final String saveFileName = System.currentTimeMillis() + ".jpg";
        HttpHelper.download(url, null, new com.lzy.okgo.callback.FileCallback(dcimDir, saveFileName) {

            @Override
            public void onError(okhttp3.Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(getApplicationContext(), "图片保存失败");
                saveProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(File file, okhttp3.Call call, Response response) {
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                Uri fileUri = Uri.parse("file://" + dcimDir + "/" + saveFileName);
                scannerIntent.setData(fileUri);
                sendBroadcast(scannerIntent);
                ToastUtil.showToastShort(getApplicationContext(), "已保存到手机相册");
                saveProgressDialog.dismiss();
            }

        }, 0);
    }

    /**
     * Shares directly, with no dialog. wechat and wechat_friend call wechatShare with 0 and 1, and
     * wechat_system needs images_url for the multi-image share. Unknown types do nothing. A parse
     * error, including a missing images_url for wechat_system, shows the failure toast.
     */
    private void shareByType(String shareType, String shareInfo) {
        try {
            LogUtil.i("shareType:" + shareType);
            LogUtil.i("shareInfo:" + shareInfo);
            org.json.JSONObject json = new org.json.JSONObject(shareInfo);
            String title = json.optString("title");
            String intro = json.optString("intro");
            String link = json.optString("link");
            if ("wechat".equals(shareType)) {// 微信
                String image = json.optString("image");
                WeChatShareHelper wechatShareHelper = new WeChatShareHelper(this);
                wechatShareHelper.wechatShare(0, link, title, intro, image);
            } else if ("wechat_friend".equals(shareType)) // 朋友圈
            {
                String image = json.optString("image");
                WeChatShareHelper wechatShareHelper = new WeChatShareHelper(this);
                wechatShareHelper.wechatShare(1, link, title, intro, image);
            } else if ("wechat_system".equals(shareType)) // 微信多图
            {
                String imgsJsonString = json.getString("images_url");
                List<String> images_url = com.alibaba.fastjson.JSONArray.parseArray(imgsJsonString, String.class);
                String tip = json.optString("tip");
                ShareDialog.getInstance().duotuWechatShare(APPWebActivity.this, title, intro, link, images_url, tip);
            }
        } catch (Exception e) {
            showToastIcon("分享信息获取失败");
            e.printStackTrace();
        }
    }

    /**
     * callback_type from the last share command, read by shareSucceed. js calls share_success on
     * the page, nocall does nothing, all does both the server callback and share_success, and
     * anything else (empty included) does only the server callback.
     */
    private String shareCallbackType;

    /**
     * Returns true when the URL was handled here and must not be loaded. Commands are matched by
     * prefix in order, so share_images has to be tested before share. Every jkyprotocol URL
     * returns true, known or not. tel: and sms: open the dialer or messaging app; every other URL
     * returns false.
     */
    private boolean handleProtocolUrl(WebView view, String url) {
        LogUtil.e("url = " + url);
        if (url.startsWith(protocolPrefix)) {
            url = url.substring(protocolPrefix.length());
            if (url.startsWith("show_share_btn")) {
                shareButtonMode = 1;
                // Keeps everything after the first '?'. With no '?', indexOf gives -1, so the
                // whole command text is kept.
                shareParams = url.substring(url.indexOf("?") + 1);
                titleRightIcon.setVisibility(View.VISIBLE);
                titleRightIcon.setImageResource(R.drawable.ic_index_video_share);
            } else if (url.startsWith("show_record_search_btn")) {
                shareButtonMode = 2;
                titleRightIcon.setImageResource(R.drawable.ic_video_search);
                titleRightIcon.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.VISIBLE);
                recordTag = extractTag(url);
            } else if (url.startsWith("show_record_btn")) {
                recordLayout.setVisibility(View.VISIBLE);
                recordTag = extractTag(url);
            } else if (url.startsWith("show_search_btn")) {
                shareButtonMode = 2;
                titleRightIcon.setImageResource(R.drawable.ic_video_search);
                titleRightIcon.setVisibility(View.VISIBLE);
            } else if (url.startsWith("record_video")) {
                // Any record state other than 1 shows the no-permission toast instead of opening
                // the recorder.
                if (RecordUtils.getRecordState() == 1) {
                    PageNavigator.toVideoRecord(APPWebActivity.this, extractTag(url));
                } else {
                    showToast("没有录音权限");
                }
            } else if (url.startsWith("share_images")) { // 多图分享
                // The share_images payload is raw JSON that is not URL-decoded and carries its own
                // type field; the same text is then passed to shareByType as shareInfo.
                String data = url.substring(url.indexOf("?") + 1);
                try {
                    org.json.JSONObject json = new org.json.JSONObject(data);
                    String type = json.optString("type");
                    shareByType(type, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("share")) {
                try {
                    // Unlike share_images, the whole command is URL-decoded first and then the
                    // JSON after the first '?' is read. Any code other than success stops with the
                    // failure toast.
                    String data = URLDecoder.decode(url, "utf-8");
                    LogUtil.i("url:" + data);
                    data = data.substring(data.indexOf("?") + 1);
                    org.json.JSONObject json = new org.json.JSONObject(data);
                    String code = json.optString("code");
                    if (!"success".equals(code)) {
                        showToastIcon("分享信息获取失败");
                        return true;
                    }
                    shareId = json.optString("id");
                    String shareType = json.optString("share");
                    String link = json.optString("link");
                    String token = json.optString("token");
                    String tip = json.optString("tip");
                    shareCallbackType = json.optString("callback_type");
                    shareContentType = json.optString("content_type");
                    LogUtil.i("callback_type = " + shareCallbackType);
                    LogUtil.i("content_type = " + shareContentType);
                    // WeChat app id order: the appid from the command, then the configured one. If
                    // both are empty, ShareConfig keeps its current id.
                    String appid_response = json.optString("appid");
                    String appid = app.appConfig.getAppid();
                    LogUtil.i("appweb share appid = " + appid);
                    if (!TextUtils.isEmpty(appid_response)) {
                        ShareConfig.getInstance(app).setWXAppid(appid_response);
                    } else if (!TextUtils.isEmpty(appid)) {
                        ShareConfig.getInstance(app).setWXAppid(appid);
                    }
                    List<String> images_url = null;
                    try {
                        String imgsJsonString = json.getString("imageurls");
                        images_url = com.alibaba.fastjson.JSONArray.parseArray(imgsJsonString, String.class);
                    } catch (Exception jsone) {
                    }
                    // The shared link is link with token appended by plain concatenation; for
                    // example, link p?a=1 and token &t=x give p?a=1&t=x.
                    ShareDialog.getInstance().setShareType(shareType).setDuotuHint(tip).showShareDialogSell(APPWebActivity.this, link + token, json.optString("title"), json.optString("intro"), json.optString("image"), images_url, shareListener);
                } catch (Exception e) {
                    showToastIcon("分享信息获取失败");
                    e.printStackTrace();
                }
            } else if (url.startsWith("newvideo")) {
                // Opens the native video page from URL-encoded JSON; tagid is always null here,
                // and a parse error is dropped without a message.
                try {
                    String data = url.substring(url.indexOf("?") + 1);
                    LogUtil.i("data1 = " + data);
                    data = URLDecoder.decode(data, "utf-8");
                    LogUtil.i("data2 = " + data);
                    org.json.JSONObject json = new org.json.JSONObject(data);
                    String id = json.optString("id"); // 视频id
                    String videourl = json.optString("videourl"); // 视频地址
                    String imageurl = json.optString("imageurl"); // 图片地址
                    String title = json.optString("title"); // 标题
                    String cid = json.optString("cid"); // 分类id
                    String weburl = json.optString("weburl"); // web地址
                    int video_duration = json.optInt("video_duration");
                    String tagid = null;
                    String resolution = json.optString("resolution");
                    PageNavigator.toVideoDetail(APPWebActivity.this, id, title, cid, videourl, imageurl, weburl, video_duration, tagid, resolution);
                } catch (Exception e) {
                }

            } else if (url.startsWith("img_to_big")) {
                String query = url.substring(url.indexOf("?") + 1);
                // The one-argument URLDecoder.decode uses the platform default charset.
                query = URLDecoder.decode(query);
                new ImageBigDialog(this, query);
            } else if (url.startsWith("image_save")) {
                String query = url.substring(url.indexOf("?") + 1);
                // Unlike img_to_big, the image_save query is passed on without decoding.
                saveImage(query);
            } else if (url.startsWith("clipboard")) {
                try {
                    String query = url.substring(url.indexOf("?") + 1);
                    InputUtils.copyTOClipboard(this, query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("user/login")) {
                if (url.contains("goal_url")) {
                    // Takes everything after "goal_url" plus one character for the '=' and decodes
                    // it; for example, user/login?goal_url=abc gives abc.
                    loginGoalUrl = URLDecoder.decode(url.substring(url.indexOf("goal_url") + 9));
                } else {
                    loginGoalUrl = null;
                }
                // loggedIn is cleared before the login screen opens; its result comes back under
                // loginRequestCode.
                app.loggedIn = false;
                startActivityForResult(new Intent(getApplicationContext(), LoadingActivity.class), loginRequestCode);
            } else if (url.startsWith("check_update")) {
                // Reads message, constraint, downloadurl, bagname and size from &-separated
                // key=value pairs. Keys are matched by prefix, and the '=' is skipped by the key's
                // length, so size=2048 gives 2048. A missing message or downloadurl means there is
                // no update.
                String query = url.substring(url.indexOf("?") + 1);
                String[] args = query.split("&");
                String message = null;
                String downloadurl = null;
                String constraint = null;
                String bagname = null;
                int size = 0;
                for (int i = 0; i < args.length; i++) {
                    if (args[i].startsWith("message")) {
                        message = args[i].substring("message".length() + 1);
                        continue;
                    } else if (args[i].startsWith("constraint")) {
                        constraint = args[i].substring("constraint".length() + 1);
                        continue;
                    } else if (args[i].startsWith("downloadurl")) {
                        downloadurl = args[i].substring("downloadurl".length() + 1);
                        continue;
                    } else if (args[i].startsWith("bagname")) {
                        bagname = args[i].substring("bagname".length() + 1);
                        continue;
                    } else if (args[i].startsWith("size")) {
                        size = InputUtils.string2int(args[i].substring("size".length() + 1));
                        continue;
                    }
                }
                // A missing message or downloadurl means there is no update to offer.
                if (TextUtils.isEmpty(message) || TextUtils.isEmpty(downloadurl)) {
                    ToastUtil.showToastShort(this, "已经是最新版本");
                    return true;
                }

                VersionInfo info = new VersionInfo();
                info.setApk_name(bagname);
                info.setConstraint(InputUtils.string2int(constraint));
                info.setDownload_url(URLDecoder.decode(downloadurl));
                info.setMsg(URLDecoder.decode(message));
                info.setSize(size);
                // If the update service class is already running, only a toast appears and no
                // second dialog opens.
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo serviceInfo : list) {
                    if ("com.ixvivel.ec.service.UpdateService".equals(serviceInfo.service.getClassName())) {
                        ToastUtil.showToastShort(getApplicationContext(), "正在下载新版本");
                        return true;
                    }
                }

                Intent intent = new Intent(this, UpdateDialogActivity.class);
                intent.putExtra("version", info);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 启动Activity
                startActivity(intent);
            } else if (url.startsWith("specified_action")) {
                // 页面发来的只认 app 自己的页面；打开本页时带的链接还没有页面
                if (view.getUrl() != null && !NetworkUtils.isOnDomains(view.getUrl(), domains)) {
                    return true;
                }
                // Two forms. With need_login, the first query part is the class name itself;
                // otherwise it is name=class. Later parts are name=value=type triples, so id=7=Int
                // puts the int 7. The boolean type is spelled Bool here, not Boolean as in the
                // JSON params. Unknown types are skipped. A missing part or bad number falls into
                // the catch and shows the toast.
                if (url.contains("need_login")) {
                    // When not logged in, the command is consumed without any message.
                    if (!app.loggedIn) {
                        return true;
                    }
                    try {
                        String query = url.substring(url.indexOf("?") + 1);
                        String[] args = query.split("&");
                        if (!args[0].startsWith(getPackageName() + ".")) {
                            return true;
                        }
                        Intent intent = new Intent();
                        intent.setClassName(getPackageName(), args[0]);
                        if (args.length > 1) {
                            for (int i = 1; i < args.length; i++) {
                                String[] extra = args[i].split("=");
                                if ("String".equals(extra[2])) {
                                    intent.putExtra(extra[0], extra[1]);
                                } else if ("Bool".equals(extra[2])) {
                                    intent.putExtra(extra[0], Boolean.parseBoolean(extra[1]));
                                } else if ("Int".equals(extra[2])) {
                                    intent.putExtra(extra[0], Integer.parseInt(extra[1]));
                                } else if ("Long".equals(extra[2])) {
                                    intent.putExtra(extra[0], Long.parseLong(extra[1]));
                                } else if ("Float".equals(extra[2])) {
                                    intent.putExtra(extra[0], Float.parseFloat(extra[1]));
                                } else if ("Double".equals(extra[2])) {
                                    intent.putExtra(extra[0], Double.parseDouble(extra[1]));
                                }
                            }
                        }
                        startActivity(intent);
                        AnimUtils.pushLeftInAndOut(APPWebActivity.this);
                    } catch (Exception e) {
                        ToastUtil.showToastLong(this, "暂无响应，请稍后重试");
                    }
                } else {
                    try {
                        String query = url.substring(url.indexOf("?") + 1);
                        String[] args = query.split("&");
                        Intent intent = new Intent();
                        String[] classArg = args[0].split("=");
                        // classArg[1] is the text after the '='. A first part with no '=' throws
                        // here and ends in the toast.
                        if (!classArg[1].startsWith(getPackageName() + ".")) {
                            return true;
                        }
                        intent.setClassName(getPackageName(), classArg[1]);
                        if (args.length > 1) {
                            for (int i = 1; i < args.length; i++) {
                                String[] extra = args[i].split("=");
                                if ("String".equals(extra[2])) {
                                    intent.putExtra(extra[0], extra[1]);
                                } else if ("Bool".equals(extra[2])) {
                                    intent.putExtra(extra[0], Boolean.parseBoolean(extra[1]));
                                } else if ("Int".equals(extra[2])) {
                                    intent.putExtra(extra[0], Integer.parseInt(extra[1]));
                                } else if ("Long".equals(extra[2])) {
                                    intent.putExtra(extra[0], Long.parseLong(extra[1]));
                                } else if ("Float".equals(extra[2])) {
                                    intent.putExtra(extra[0], Float.parseFloat(extra[1]));
                                } else if ("Double".equals(extra[2])) {
                                    intent.putExtra(extra[0], Double.parseDouble(extra[1]));
                                }
                            }
                        }
                        startActivity(intent);
                        AnimUtils.pushLeftInAndOut(APPWebActivity.this);
                    } catch (Exception e) {
                        ToastUtil.showToastLong(this, "暂无响应");
                    }
                }

            } else if (url.contains("back_1")) {
                // back_1 and back_all are matched anywhere in the remaining command. back_1 steps
                // back through exitActivity; back_all finishes the activity.
                exitActivity();
            } else if (url.contains("back_all")) {
                finish();
            }
            // Known or unknown, every jkyprotocol URL is consumed and never loaded.
            return true;
        } else if (url.startsWith("tel:")) {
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
                // Everything after sms: becomes an smsto: Uri; for example, sms:12345 gives
                // smsto:12345.
                Uri smsToUri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the URL-decoded value of the first tag= parameter, up to the next '&' or the end, or
     * an empty string when there is no tag. For example, record_video?tag=a%20b&x=1 gives "a b".
     */
    private String extractTag(String url) {
        LogUtil.e("tagurl = " + url);
        String tag = "";
        if (url.contains("tag=")) {
            try {
                int tagsBeginPos = url.indexOf("tag=") + "tag=".length();
                int tagsEndPos = url.indexOf("&", tagsBeginPos) == -1 ? url.length() : url.indexOf("&", tagsBeginPos);
                tag = url.substring(tagsBeginPos, tagsEndPos);
                tag = URLDecoder.decode(tag, "utf-8");
                LogUtil.e(tag + "--" + tagsBeginPos + "--" + tagsEndPos + "--" + url.indexOf("&", tagsBeginPos));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return tag;
    }

    /**
     * Sign-check step for the head of the queue. It scales the image to fit 800x800, writes it to
     * the cache file, and posts its MD5 as file_sign to checkUrl. The head stays queued: non-empty
     * data from the server is recorded as its result without an upload, while an empty answer or
     * an error goes to message 2, which uploads it. An unreadable image is removed, and the next
     * one is tried. If a check is already running, the call returns without doing anything.
     */
    private void uploadSignedImage(String imagePath) {
        LogUtil.i("upload img md5 path = " + imagePath);
        if (requestInProgress[CHECK_IMAGE_SIGN]) {
            return;
        }
        InputStream is = ImageUtils.BitmapToStream(800, 800, imagePath);
        if (is == null) {
            ToastUtil.showToastShort(APPWebActivity.this, "图片可能过大或已经损坏");
            uploadQueue.remove(0);
            uploadHandler.sendEmptyMessage(1);
            return;
        }
        requestInProgress[CHECK_IMAGE_SIGN] = true;
        showLoading();
        File file = FileUtils.Stream2File(is, cameraCacheDir + "/upload_cache_image.jpg");

        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        String sign = com.yixia.camera.util.FileUtils.calculateMD5(file);
        params.put("file_sign", sign);
        params = HttpHelper.customSignRequestParamsEC(params);
        HttpHelper.postCustomFixedParams(checkUrl, params, CHECK_IMAGE_SIGN, this);
    }

    /**
     * Upload step for an image already taken off the queue. It scales the image to fit 800x800,
     * writes it over the cache file, and posts it as img to uploadUrl. If the image cannot be
     * read, message 1 moves on with no result added, so the callback array can be shorter than the
     * selection.
     */
    private void uploadImage(String imagePath) {
        LogUtil.i("upload img path = " + imagePath);
        if (requestInProgress[UPLOAD]) {
            return;
        }
        InputStream is = ImageUtils.BitmapToStream(800, 800, imagePath);
        if (is == null) {
            ToastUtil.showToastShort(APPWebActivity.this, "图片可能过大或已经损坏");
            uploadHandler.sendEmptyMessage(1);
            return;
        }
        requestInProgress[UPLOAD] = true;
        showLoading();
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        params = HttpHelper.customSignRequestParamsEC(params);
        File file = FileUtils.Stream2File(is, cameraCacheDir + "/upload_cache_image.jpg");

        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("img", file);
        HttpHelper.postCustomFixedParams(uploadUrl, params, UPLOAD, this);
    }

    /**
     * Shows the reward popup centred over the title bar, e.g. an amount of 0.5 ends the text with
     * +0.5, and posts message 1 to hide it after 3 seconds. Nothing is shown once the activity is
     * finishing.
     */
    private void showRedPacketPopup(String taskTitle) {
        if (popupWindow == null) {
            popupView = layoutInflater.inflate(R.layout.layout_popupwindow_share_red_packet, null);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupText = (TextView) popupView.findViewById(R.id.layout_popupwindow_red_packet_tv);

            popupWindow.setFocusable(true);
            // 设置点击窗口外边窗口消失
            popupWindow.setOutsideTouchable(true);
            // A background drawable is set so that touches outside the popup can dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置popWindow出现和消失动画
            popupWindow.setAnimationStyle(R.style.popwin_red_packet_anim_style);
        }
        popupText.setText(String.format("分享获得\n+%s", taskTitle));
        // 设置POP显示的位置
        if (!isFinishing()) {
            popupWindow.showAtLocation(titleLayout, Gravity.CENTER, 0, 0);
            popupHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler popupHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // 当前Activity没有被销毁
                if (!isFinishing() && popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }
    };

    /**
     * Runs after a share completes; shareCallbackType decides which callbacks follow, and failures
     * are ignored.
     */
    ShareCallback shareListener = new ShareCallback() {

        @Override
        public void shareSucceed() {
            showToast("分享成功");
            if ("js".equals(shareCallbackType)) {
                webView.loadUrl("javascript: share_success()");
            } else if ("nocall".equals(shareCallbackType)) {

            } else if ("all".equals(shareCallbackType)) {
                callShareCallback();
                webView.loadUrl("javascript: share_success()");
            } else {
                callShareCallback();
            }
        }

        @Override
        public void shareErr() {
        }
    };

    /**
     * Configures the WebView. It turns on JavaScript, DOM storage, database and geolocation, turns
     * zoom off, blocks mixed content from API 21 and tags the user agent. Then it installs
     * cookies, the clients and the download listener, and adds the interface as jkyjs. onCreate
     * reaches this through initListener before any loadUrl, so the first request already carries
     * the cookies.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);// 支持插件(如flash)

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false); // 设置内置的缩放控件。
        webSettings.setDatabaseEnabled(true); // 数据库
        String dir = this.getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true); // 打开定位功能
        webSettings.setGeolocationDatabasePath(dir);// 设置定位数据库路径
        webSettings.setDomStorageEnabled(true); // 打开DOM storage API功能
        appendUserAgent(webSettings);

        initCookies();
        setupWebViewClient();
        setupChromeClient();
        setupDownloadListener();
        webView.addJavascriptInterface(new JavaScriptInterfaceJKY(), "jkyjs");// 给WebView设置JavaScriptInterface，并为接口命名为jkyjs
    }

    /**
     * For non-image file inputs: offers any openable file through the system chooser. When no app
     * can handle it, the WebView gets a null result right away.
     */
    private void openSystemFileChooser() {
        final Intent all = new Intent(Intent.ACTION_GET_CONTENT);
        all.setType("*/*");
        all.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(all, "请选择"), fileChooserRequestCode);
        } catch (Exception e) {
            ToastUtil.showToastShort(APPWebActivity.this, "暂未安装文件选择工具");
            if (Build.VERSION.SDK_INT >= 21) {
                chromeClient.setOnReceiveValues(null);
            } else {
                chromeClient.setOnReceiveValue(null);
            }
        }
    }

    /**
     * Picker buttons for a WebView file input: camera or a single gallery pick. pickerHandled is
     * set before the dismiss so that cancelPickerDismissListener does not send a null result. The
     * file arrives in onActivityResult while uploadUrl is empty.
     */
    private View.OnClickListener cameraPhotoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_for_getpic_btn_camera) {
                pickerHandled = true;
                PhotoPicker.getInstance().startCamera(APPWebActivity.this);
            } else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {
                pickerHandled = true;
                PhotoPicker.getInstance().selectPictrue(APPWebActivity.this, false, 1, false, null);
            }
            pickerDialog.dismiss();
        }
    };
    /**
     * Runs when the dialog closes without a choice. It sends the WebView callback an empty result,
     * so the file input can be used again, and logs a cancel analytics event.
     */
    private DialogInterface.OnDismissListener cancelPickerDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!pickerHandled) {
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValues(null);
                } else {
                    chromeClient.setOnReceiveValue(null);
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("view", "appweb");
                map.put("version", "5.0+");
                map.put("appversion", "->" + Build.VERSION.SDK_INT);
                map.put("uuid", "->" + DeviceUtils.getDeviceUniqueId(getApplicationContext()));
                MobclickAgent.onEvent(APPWebActivity.this, "webgetImageCancel", map);
            }
            pickerHandled = false;
        }
    };

    /**
     * Picker for page uploads. The gallery allows up to uploadLimit images, with multi-select on
     * unless the limit is 1; for example, a limit of 9 allows nine.
     */
    private View.OnClickListener limitedPhotoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_for_getpic_btn_camera) {
                pickerHandled = true;
                PhotoPicker.getInstance().startCamera(APPWebActivity.this);
            } else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {
                pickerHandled = true;
                PhotoPicker.getInstance().selectPictrue(APPWebActivity.this, false, uploadLimit, uploadLimit != 1, null);
            }
            pickerDialog.dismiss();
        }
    };

    /**
     * Picker for page uploads that goes through cropping. onActivityResult handles the _FOR_CUT
     * results and then uploads the REQUEST_CUT file.
     */
    private View.OnClickListener cropPhotoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_for_getpic_btn_camera) {
                pickerHandled = true;
                PhotoPicker.getInstance().startCameraForCut(APPWebActivity.this);
            } else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {
                pickerHandled = true;
                PhotoPicker.getInstance().selectPictrueForCut(APPWebActivity.this);
            }
            pickerDialog.dismiss();
        }
    };

    /**
     * Clears the upload fields when the dialog closes without a choice, so a later file input is
     * not taken for a page upload.
     */
    private DialogInterface.OnDismissListener resetUploadDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!pickerHandled) {
                uploadUrl = null;
                cropWidth = 0;
                cropHeight = 0;
                uploadLimit = 0;
            }
            pickerHandled = false;
        }
    };

    /**
     * Reports a finished share to the server with id, content_type, uid when logged in, and the
     * share type clicked in the dialog. If a callback request is already running, it returns at
     * once. The answer is handled in handleJson under SHARE_CALLBACK.
     */
    private void callShareCallback() {
        if (requestInProgress[SHARE_CALLBACK]) {
            return;
        }
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        if (!TextUtils.isEmpty(shareId)) {
            params.put("id", shareId);
        }
        if (!TextUtils.isEmpty(shareContentType)) {
            params.put("content_type", shareContentType);
        }
        try {
            // If the user data is missing, the exception is swallowed and uid is left out.
            if (app.loggedIn)
                params.put("uid", app.userInfo.getXn().getUid());
        } catch (Exception e) {
        }
        params.put("type", ShareDialog.getInstance().getClickShareType());
        params = HttpHelper.customSignRequestParamsEC(params);
        HttpHelper.postCustomFixedParams(app.urlConfig.getIndexArticleShareCallBackUrl(), params, SHARE_CALLBACK, this);
    }

    /**
     * Removes session and persistent cookies and syncs, used on logout.
     */
    private void clearCookies() {
        try {
            CookieSyncManager.createInstance(APPWebActivity.this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * screenWidth is the base for both progress bar widths.
     */
    @Override
    protected void initData() {
        link = getIntent().getStringExtra("link");
        screenWidth = ScreenUtils.getInstance(this).width;
    }

    /**
     * Any touch clears goingBack, so only a page reached by back navigation with no touch in
     * between gets the audio check in onPageDone.
     */
    @Override
    protected void hideKeyboardOnTouch(MotionEvent event) {
        super.hideKeyboardOnTouch(event);
        goingBack = false;
    }

    /**
     * Runs after every finished load. It stops the loading indicators, then either loads the
     * pending real target or shows the content layout.
     */
    protected void onPageDone(WebView view, String url) {
        dismissLoading();
        refreshLayout.refreshFinish(0);
        if (!TextUtils.isEmpty(pendingUrl)) {
            webView.loadUrl(pendingUrl);
            pendingUrl = null;
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
        if (goingBack) {
            // After a back navigation, sends the inner HTML of the page's first audio element to
            // showSource. When there is no audio element, an empty anchor is used instead.
            // Non-empty content leads to musicClose.
            webView.loadUrl("javascript:window.jkyjs.showSource((document.getElementsByTagName('audio')[0] || document.createElement('a')).innerHTML)");
        }
    }

    /**
     * Resets per-page state on each navigation. It shows loading, arms the 30-second timeout, sets
     * the progress bar width and hides the title-bar buttons; the new page can show them again
     * through show_* commands.
     */
    protected void onPageStart(WebView view, String url, Bitmap favicon) {
        showLoading();
        LogUtil.i("onPageStarted isGoback=" + goingBack);
        currentUrl = url;
        LogUtil.i("onPageStarted url=" + url);
        timeoutHandler.sendEmptyMessageDelayed(0, 30000);
        ViewGroup.LayoutParams params = progressView.getLayoutParams();
        // For example, a 1080-pixel screen gives a starting bar 54 pixels wide.
        float lineWidth = screenWidth * 0.05f;
        params.width = (int) lineWidth;
        progressView.setLayoutParams(params);
        progressView.setVisibility(View.VISIBLE);

        loadFailed = false;
        shareParams = null;
        shareButtonMode = 0;
        titleRightIcon.setVisibility(View.GONE);
        titleRightText.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
    }

    @Override
    public void doClickAction(int id) {
        switch (id) {
            case R.id.title_iv_left:
                exitActivity();
                break;
            case R.id.title_tv_right:
                break;
            case R.id.title_iv_right:
                // In mode 1, check_login inside the decoded shareParams decides whether login is
                // needed. The configured value applies only when decoding or parsing fails,
                // because optBoolean returns false for a missing key.
                if (shareButtonMode == 1) {
                    boolean isVideoShareNeedLogin = app.appConfig.isVideo_share_need_login();
                    try {
                        LogUtil.i("shareInfo:" + shareParams);
                        String info = URLDecoder.decode(shareParams, "utf-8");
                        LogUtil.i("info:" + info);
                        org.json.JSONObject json = new org.json.JSONObject(info);
                        isVideoShareNeedLogin = json.optBoolean("check_login");
                    } catch (Exception e) {
                        LogUtil.i("exception+" + e.getMessage());
                        e.printStackTrace();
                    }
                    if (isVideoShareNeedLogin && !app.loggedIn) {
                        DialogUtils.showDialog(APPWebActivity.this, "登录后才可分享哦", "登录", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getId() == R.id.dialog_prompt_btn_ok) {
                                    // Reuses the protocol path, so login runs exactly as it does
                                    // for a page command, with no goal_url.
                                    handleProtocolUrl(webView, protocolPrefix + "user/login");
                                }
                            }
                        }, true);
                    } else {
                        // Passes the still-encoded params back as a share command; the share
                        // branch decodes the whole URL.
                        String url = protocolPrefix + "share?" + shareParams;
                        handleProtocolUrl(webView, url);
                    }
                } else if (shareButtonMode == 2) {
                    PageNavigator.toVideoSearch(APPWebActivity.this);
                }
                break;
            case R.id.title_layout_right_record:
                if (RecordUtils.getRecordState() == 1) {
                    PageNavigator.toVideoRecord(APPWebActivity.this, recordTag);
                } else {
                    showToast("没有录音权限");
                }
                break;
            // Steps back in history, and otherwise exits through the base exit, skipping the
            // custom-view check of exitActivity.
            case R.id.page_tv_hint:
                if (!getWebGoBack()) {
                    super.exitActivity();
                }
                break;
            case R.id.act_webview_error_btn:
                webView.reload();
                break;
            case R.id.dialog_web_review_tv_cancel:
                reviewDialog.dismiss();
                break;
            // pickerHandled stops the dismiss listener from reporting is_send false. With
            // receiptRequired, the dialog stays open until receiptEditText closes it.
            case R.id.dialog_web_review_tv_send:
                String content = reviewEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToastShort(APPWebActivity.this, "请输入内容");
                } else {
                    pickerHandled = true;
                    if (!receiptRequired) {
                        reviewDialog.dismiss();
                    }
                    String res = "{\"is_send\":true, \"text\":" + org.json.JSONObject.quote(content) + "}";
                    // escape for the single-quoted JS string literal
                    webView.loadUrl("javascript: callbackEditText('" + callbackName + "', '" + res.replace("\\", "\\\\").replace("'", "\\'") + "')");
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void initView() {
        titleLeftIcon.setImageResource(R.drawable.ic_title_back);
        titleRightIcon.setVisibility(View.GONE);
        titleRightText.setVisibility(View.GONE);
        titleText.setText("加载中...");
    }

    /**
     * Finds the views and ends with initWebSettings, so every view field the clients use is set
     * before anything loads. The PullableWebView's own load and refresh are off; pulling the outer
     * layout reloads the page.
     */
    @Override
    protected void initListener() {
        contentLayout = (RelativeLayout) find(R.id.act_webView_content);
        webView = (PullableWebView) find(R.id.activity_main_webview);
        progressView = find(R.id.activity_main_webview_tv_progress);
        errorView = (LinearLayout) find(R.id.act_webview_error);
        click(R.id.act_webview_error_btn);
        refreshLayout = (PullToRefreshLayout) find(R.id.act_webview_refresh_view);
        recordLayout = (LinearLayout) find(R.id.title_layout_right_record);
        recordLayout.setOnClickListener(this);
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
     * Forwards page start and finish to onPageStart and onPageDone, shows the error view on load
     * errors, and decides for each URL whether the WebView loads it.
     */
    class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onPageDone(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            onPageStart(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.e("onReceivedError：" + description);
            dismissLoading();
            loadFailed = true;
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtil.e("onReceiver ssl Error " + error.getPrimaryError());
            // The default handling cancels the load, so an SSL error ends like any other failed
            // load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An empty or about:blank navigation becomes a back step instead.
            if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
                getWebGoBack();
                return true;
            }
            // Tested before handleProtocolUrl, which would otherwise consume every jkyprotocol
            // URL. The text after the first '?' is URL-decoded and loaded in this WebView; if
            // decoding fails, the raw text is loaded.
            if (url.startsWith("jkyprotocol://curpageload")) {
                String loadUrl = url.substring(url.indexOf("?") + 1);
                LogUtil.i("shouldOverrideUrlLoading loadUrl1 = " + loadUrl);
                try {
                    loadUrl = URLDecoder.decode(loadUrl, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.i("shouldOverrideUrlLoading loadUrl2 = " + loadUrl);
                view.loadUrl(loadUrl);
                return true;
            } else if (handleProtocolUrl(view, url)) {
                return true;
            } else {
                // http或https处理
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // http and https stay in the WebView. Other schemes go to an external app and
                    // are consumed even when no app can open them.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // 外部打开
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

        }
    }

    public boolean getWebGoBack() {
        if (webView != null) {
            if (webView.canGoBack()) {
                goingBack = true;
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.goBack();
                // The list is copied after goBack; its current item decides between the second
                // step and the title.
                WebBackForwardList list = webView.copyBackForwardList();
                if (!TextUtils.isEmpty(list.getCurrentItem().getOriginalUrl()) && list.getCurrentItem().getOriginalUrl().contains("www.baidu.com")) {
                    webView.goBack();
                    return false;
                } else {
                    String title = list.getCurrentItem().getTitle();
                    LogUtil.e("title11=" + title);
                    titleText.setText(title);
                }
                webView.setVisibility(View.VISIBLE);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Jumps straight to the first history entry and titles the bar with entry 0; returns false
     * when there is no history.
     */
    public boolean getWebGoBackIndex() {
        if (webView != null) {
            if (webView.canGoBack()) {
                goingBack = true;
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                WebBackForwardList list = webView.copyBackForwardList();
                // The offset is minus the current index, so from index 3 the WebView moves back 3
                // to entry 0.
                int index = -list.getCurrentIndex();
                webView.goBackOrForward(index);
                String title = list.getItemAtIndex(0).getTitle();
                LogUtil.e("title11=" + title);
                titleText.setText(title);
                webView.setVisibility(View.VISIBLE);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Handles progress, titles, JS dialogs, fullscreen custom views and file inputs. The pending
     * file callback is mUploadMessage for the old openFileChooser and mUploadMessages for
     * onShowFileChooser. setOnReceiveValue and setOnReceiveValues deliver to them, and callers
     * pick one by API level.
     */
    public class MyWebChromeClient extends WebChromeClient {
        public View myView = null;
        private CustomViewCallback myCallback = null;

        public ValueCallback<Uri> getUploadMessage() {
            return mUploadMessage;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtil.i("url = " + view.getUrl());
            LogUtil.i("newProgress = " + newProgress);
            ViewGroup.LayoutParams params = progressView.getLayoutParams();
            // For example, progress 40 on a 1080-pixel screen gives a bar 432 pixels wide.
            float lineWidth = newProgress / 100.0f * screenWidth;
            params.width = (int) lineWidth;
            progressView.setLayoutParams(params);
            if (newProgress >= 100) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
            // Above 60 percent with no failure, the page counts as shown: the error view hides and
            // the pending timeout is removed.
            if (newProgress > 60 && !loadFailed) {
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                timeoutHandler.removeMessages(0);
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtil.i("receivered title = " + title);
            if (TextUtils.isEmpty(title)) {
                return;
            }
            if (title.contains("百度一下")) {
                titleText.setText("加载中...");
            } else {
                titleText.setText(title);
            }
        }

        /**
         * Alerts whose message is URL-encoded JSON with msg and btn show the app's own dialog, and
         * only its OK button confirms. Messages that fail to decode or parse use the default
         * alert.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            LogUtil.i("message = " + message);
            try {
                message = URLDecoder.decode(message, "utf-8");
            } catch (Exception e) {
                return super.onJsAlert(view, url, message, result);
            }
            try {
                org.json.JSONObject json = new org.json.JSONObject(message);
                String msg = json.optString("msg");
                String btn = json.optString("btn");
                DialogUtils.showDialog(APPWebActivity.this, null, msg, btn, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.dialog_prompt_btn_ok) {
                            LogUtil.i("alert btn onclick");
                            result.confirm();
                        }
                    }
                }, false);
                return true;
            } catch (Exception e) {
            }

            return super.onJsAlert(view, url, message, result);
        }

        /**
         * Same scheme as onJsAlert, with msg, btn_ok and btn_cancel. OK confirms and cancelling
         * the dialog cancels; other messages use the default confirm.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            try {
                message = URLDecoder.decode(message, "utf-8");
            } catch (Exception e) {
                return super.onJsConfirm(view, url, message, result);
            }
            try {
                org.json.JSONObject json = new org.json.JSONObject(message);
                String msg = json.optString("msg");
                String btn_ok = json.optString("btn_ok");
                String btn_cancel = json.optString("btn_cancel");
                DialogUtils.showDialog(APPWebActivity.this, null, msg, btn_ok, btn_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.dialog_prompt_btn_ok) {
                            result.confirm();
                        }
                    }
                }, true, false, false, false, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                return true;
            } catch (Exception ex) {
            }
            return super.onJsConfirm(view, url, message, result);
        }

        /**
         * Every prompt gets a native dialog with one line prefilled with the default value. OK
         * confirms with the text; Cancel or the back key cancels.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("温馨提示").setMessage(message);

            final EditText input = new EditText(view.getContext());
            input.setSingleLine();
            input.setText(defaultValue);
            builder.setView(input).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm(input.getText().toString());
                }
            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }

        /**
         * Fullscreen video: swaps the WebView in its parent for the supplied view and stores both.
         * If a callback is already stored, that one is ended and this request is not shown.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second show request only ends the stored custom view's callback and returns; the
            // new view is neither added nor stored.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }
            LogUtil.d("WidgetChromeClient", "dev debug in showCustomView Ex: " + Thread.currentThread().getId());
            ViewGroup parent = (ViewGroup) webView.getParent();
            LogUtil.d("WidgetChromeClient", "dev debug Ex: " + parent.getClass().getName());
            parent.removeView(webView);
            parent.addView(view);
            myView = view;
            myCallback = callback;
        }

        /**
         * Puts the WebView back in the custom view's place. If the swap throws, the view reference
         * is dropped and the WebView goes back one page.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            LogUtil.d("WidgetChromeClient", "dev debug in hideCustom Ex: " + Thread.currentThread().getId());

            if (myView == null) {
                return;
            }

            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            }

            try {
                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                parent.addView(webView);
                myView = null;
            } catch (Exception e) {
                myView = null;
                webView.goBack();
            }

        }

        /**
         * Every origin is refused, and the answer is not remembered.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * Older file-input callback without an override. Image accept types get the camera/gallery
         * dialog; all others get the system chooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

            LogUtil.i("openFileChooser 3.0--4.0 acceptType = " + acceptType);
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("view", "appweb");
                map.put("version", "3.0+");
                map.put("appversion", "->" + Build.VERSION.SDK_INT);
                map.put("acceptType", "->" + acceptType);
                map.put("uuid", "->" + DeviceUtils.getDeviceUniqueId(getApplicationContext()));
                MobclickAgent.onEvent(APPWebActivity.this, "webgetImage", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mUploadMessage = uploadMsg;
            if (acceptType != null && acceptType.startsWith("image/")) {
                pickerDialog = PhotoDialogs.makeDialogForGetPic(APPWebActivity.this, cameraPhotoListener, cancelPickerDismissListener);
                pickerDialog.show();
            } else {
                openSystemFileChooser();
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            LogUtil.i("openFileChooser 4.0++ acceptType = " + acceptType);
            LogUtil.i("openFileChooser 4.0++execute" + acceptType);

            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("view", "appweb");
                map.put("version", "4.0+");
                map.put("appversion", "->" + Build.VERSION.SDK_INT);
                map.put("acceptType", "->" + acceptType);
                map.put("uuid", "->" + DeviceUtils.getDeviceUniqueId(getApplicationContext()));
                MobclickAgent.onEvent(APPWebActivity.this, "webgetImage", map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mUploadMessage = uploadMsg;
            if (acceptType != null && acceptType.startsWith("image/")) {
                pickerDialog = PhotoDialogs.makeDialogForGetPic(APPWebActivity.this, cameraPhotoListener, cancelPickerDismissListener);
                pickerDialog.show();
            } else {
                openSystemFileChooser();
            }

        }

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

            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("view", "appweb");
                map.put("version", "5.0+");
                map.put("appversion", "->" + Build.VERSION.SDK_INT);
                map.put("uuid", "->" + DeviceUtils.getDeviceUniqueId(getApplicationContext()));
                map.put("acceptType", "->" + acceptType);
                MobclickAgent.onEvent(APPWebActivity.this, "webgetImage", map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (acceptType != null && acceptType.startsWith("image/")) {
                pickerDialog = PhotoDialogs.makeDialogForGetPic(APPWebActivity.this, cameraPhotoListener, cancelPickerDismissListener);
                pickerDialog.show();
            } else {
                openSystemFileChooser();
            }
            return true;
        }

        private ValueCallback<Uri> mUploadMessage;
        private ValueCallback<Uri[]> mUploadMessages;

        /**
         * Delivers the Uri. A null result also drops the callback, while a real result leaves it
         * in place.
         */
        public void setOnReceiveValue(Uri uri) {
            LogUtil.e("setOnReceiveValue" + mUploadMessage);
            if (mUploadMessage != null) {
                if (uri != null) {
                    mUploadMessage.onReceiveValue(uri);
                } else {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        }

        /**
         * parseResult turns the Intent into the Uri array. null sends an empty array and drops the
         * callback.
         */
        public void setOnReceiveValues(Intent intent) {
            LogUtil.e("setOnReceiveValues" + mUploadMessages);
            if (mUploadMessages != null) {
                if (intent != null) {
                    mUploadMessages.onReceiveValue(FileChooserParams.parseResult(RESULT_OK, intent));
                } else {
                    mUploadMessages.onReceiveValue(new Uri[0]);
                    mUploadMessages = null;
                }

            }
        }
    }

    /**
     * Routes picker, crop and chooser results. With uploadUrl empty, an image goes back to the
     * file input through saveUploadImage; otherwise it starts the upload queue.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("view", "appweb");
            map.put("resultCode", "->" + resultCode);
            map.put("appversion", "->" + Build.VERSION.SDK_INT);
            map.put("uuid", "->" + DeviceUtils.getDeviceUniqueId(getApplicationContext()));
            map.put("requestCode", "->" + requestCode);
            MobclickAgent.onEvent(APPWebActivity.this, "webgetImageRet", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On cancel or failure: a camera or gallery pick during a page upload returns quietly;
        // otherwise those picks and the file chooser send the WebView a null result. Other request
        // codes, crop steps included, are ignored.
        if (resultCode != RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CAMERA || requestCode == PhotoPicker.REQUEST_SELECT) {
                if (!TextUtils.isEmpty(uploadUrl)) {
                    return;
                }
            } else if (requestCode != fileChooserRequestCode) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 21) {
                chromeClient.setOnReceiveValues(null);
            } else {
                chromeClient.setOnReceiveValue(null);
            }
            return;
        }

        if (requestCode == PhotoPicker.REQUEST_SELECT) {
            // Only the first selection goes back to a file input; every selection is queued for a
            // page upload.
            ArrayList<String> result = data.getStringArrayListExtra("select_result");
            if (TextUtils.isEmpty(uploadUrl)) {
                LogUtil.i("picture = " + result.get(0));
                saveUploadImage(data, result.get(0));
            } else {
                startUpload(result, null);
            }
        } else if (requestCode == PhotoPicker.REQUEST_CAMERA) {
            if (TextUtils.isEmpty(uploadUrl)) {
                if (!TextUtils.isEmpty(PhotoPicker.getInstance().getCameraPath())) {
                    saveUploadImage(data, PhotoPicker.getInstance().getCameraPath());
                }
            } else {
                // Camera uploads queue only the camera path.
                startUpload(new ArrayList<String>(), PhotoPicker.getInstance().getCameraPath());
            }

        } else if (requestCode == PhotoPicker.REQUEST_SELECT_FOR_CUT) {
            // Crop steps chain: the picked or captured image goes to the cropper, and the
            // REQUEST_CUT result is uploaded.
            PhotoPicker.getInstance().CutPicFormPictrue(APPWebActivity.this, data);
        } else if (requestCode == PhotoPicker.REQUEST_CAMERA_FOR_CUT) {
            PhotoPicker.getInstance().CutPicFormCamera(APPWebActivity.this, data);
        } else if (requestCode == PhotoPicker.REQUEST_CUT) {
            File file = PhotoPicker.getInstance().getCutPic();
            if (file == null) {
                showToast("图片裁剪失败");
            } else {
                startUpload(new ArrayList<String>(), file.getAbsolutePath());
            }
        } else if (requestCode == fileChooserRequestCode) {
            if (data == null || data.getData() == null) {
                ToastUtil.showToastShort(APPWebActivity.this, "文件读取失败");
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValues(null);
                } else {
                    chromeClient.setOnReceiveValue(null);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValues(data);
                } else {
                    chromeClient.setOnReceiveValue(data.getData());
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.act_webview_layout);

        if (android.os.Build.VERSION.SDK_INT > 10) {
            // permitAll lifts every StrictMode thread check for the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        }

        initListener();

        if (TextUtils.isEmpty(link)) {
            ToastUtil.showToastShort(APPWebActivity.this, "错误加载的地址");
        } else if (!handleProtocolUrl(webView, link)) {
            if (link.contains("p.qiao.baidu")) {// 百度商桥
                pendingUrl = link;
                webView.loadUrl("https://www.baidu.com/");
                contentLayout.setVisibility(View.GONE);
            } else {
                webView.loadUrl(link);
            }
            // Offline at start: the error view is shown at once while the load still starts.
            if (!NetworkUtils.isAvailable(getApplicationContext())) {
                errorView.setVisibility(View.VISIBLE);
            }
            return;
        }
        finish();
    }

    /**
     * Calls the page's window_close, destroys the WebView and unregisters both receivers. Each
     * unregister is wrapped because unregisterReceiver throws for a receiver that was never
     * registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        webView.loadUrl("javascript: window_close()");
        try {
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(wxPayReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(wxAuthReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page's LeavePageEvent only when it is defined, using an empty function otherwise.
     * Then it sends the audio content to showSource, which calls musicClose when there is any.
     */
    @Override
    protected void onPause() {
        super.onPause();
        webView.loadUrl("javascript: (typeof LeavePageEvent!=\"undefined\" ? LeavePageEvent : new Function)()");
        webView.loadUrl("javascript:window.jkyjs.showSource((document.getElementsByTagName('audio')[0] || document.createElement('a')).innerHTML)");// 音频
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Task ids for the network callbacks, also used as indexes into requestInProgress.
     */
    private static final int CHECK_IMAGE_SIGN = 1;
    private static final int SHARE_CALLBACK = 2;
    private static final int UPLOAD = 3;

    /* 请求任务 */
    @Override
    public void onSuccess(String s, int taskId) {
        // Only these three tasks are handled here, and the busy flag is cleared first; other tasks
        // go to the base handling. Code 200 passes data to handleJson and 400 goes to
        // handleResult400. 5000 and 5001 replace the page with the hint view showing msg, and
        // other codes toast msg. An unparsable response goes to handleBaseJsonException.
        if (taskId == CHECK_IMAGE_SIGN || taskId == UPLOAD) {
            requestInProgress[taskId] = false;

            LogUtil.json("http", s);

            ApiResponse apiResponse = null;

            try {
                apiResponse = JSONObject.parseObject(s, ApiResponse.class);
            } catch (Exception e) {
                handleBaseJsonException(taskId);
                return;
            }
            if (apiResponse == null) {
                handleBaseJsonException(taskId);
                return;
            }
            switch (apiResponse.getCode()) {
                case 200:
                    handleJson(apiResponse.getData(), taskId, false);
                    break;
                case 400:
                    handleResult400(apiResponse.getMsg(), taskId);
                    break;
                case 5000:
                case 5001:
                    showHintView();
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(apiResponse.getMsg());
                    dataLayout.setVisibility(View.GONE);
                    break;
                default:
                    showToast(apiResponse.getMsg());
                    break;
            }

        } else {
            super.onSuccess(s, taskId);
        }
    }

    /**
     * For CHECK_IMAGE_SIGN, empty data means the head image is uploaded (message 2); otherwise the
     * data is its result, the head is removed and message 1 continues. For UPLOAD, the result is
     * recorded and message 1 continues. Results starting with { or [ stay JSON; others are quoted,
     * so x becomes "x". For SHARE_CALLBACK, ret is read as an amount.
     */
    @Override
    public void handleJson(String json, int taskId, boolean isCache) {
        super.handleJson(json, taskId, isCache);
        LogUtil.i("handle json = " + json);
        if (taskId == CHECK_IMAGE_SIGN) {
            if (TextUtils.isEmpty(json)) {
                uploadHandler.sendEmptyMessage(2);
                return;
            } else {
                if (json.startsWith("{") || json.startsWith("[")) {
                    uploadResults.add(json);
                } else {
                    uploadResults.add("\"" + json + "\"");
                }
                uploadQueue.remove(0);
            }
        } else if (taskId == SHARE_CALLBACK) {
            shareId = null;
            float amount;
            try {
                org.json.JSONObject j = new org.json.JSONObject(json);
                String redPacket = j.optString("ret");
                amount = InputUtils.string2float(redPacket);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // An amount of zero shows no popup.
            if (amount == 0) {
                return;
            }
            showRedPacketPopup("" + amount);
            return;
        } else if (taskId == UPLOAD) {
            if (json.startsWith("{") || json.startsWith("[")) {
                uploadResults.add(json);
            } else {
                uploadResults.add("\"" + json + "\"");
            }
        } else {
            return;
        }
        uploadHandler.sendEmptyMessage(1);
    }

    /**
     * Failures keep the queue moving. A failed sign check uploads the image anyway, a failed
     * upload skips to the next image with no result, and a failed share callback only clears
     * shareId.
     */
    @Override
    public void handleNetErr(okhttp3.Call call, Response response, Exception e, int taskId) {
        if (taskId == CHECK_IMAGE_SIGN) {
            uploadHandler.sendEmptyMessage(2);
        } else if (taskId == SHARE_CALLBACK) {
            shareId = null;
        } else if (taskId == UPLOAD) {
            uploadHandler.sendEmptyMessage(1);
        } else {
            super.handleNetErr(call, response, e, taskId);
        }
    }

    /**
     * Same recovery as handleNetErr for the three tasks of this activity.
     */
    @Override
    public void handleResult400(String datastr, int taskId) {
        if (taskId == CHECK_IMAGE_SIGN) {
            uploadHandler.sendEmptyMessage(2);
        } else if (taskId == SHARE_CALLBACK) {
            shareId = null;
        } else if (taskId == UPLOAD) {
            uploadHandler.sendEmptyMessage(1);
        } else {
            super.handleResult400(datastr, taskId);
        }
    }

    /**
     * Order for leaving: a fullscreen custom view closes first, then one history step is taken,
     * and only with no history does the activity exit.
     */
    @Override
    protected void exitActivity() {
        if (dismissCustomView()) {
            return;
        }
        if (!getWebGoBack()) {
            super.exitActivity();
        }
    }

    /**
     * Rebuilds domains from the built-in list plus the comma-separated domain_cookie config, then
     * sets cookies on each one. uid, openid, wechat_id and uc_userinfo are set only when logged
     * in; app_version, app_channel and any non-empty app_cookie_info are set always. Under the
     * cookie rules Max-Age takes precedence over expires, so each cookie lasts 3600 seconds.
     */
    @SuppressLint("NewApi")
    protected void initCookies() {
        try {
            CookieSyncManager.createInstance(APPWebActivity.this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            try {
                if (Build.VERSION.SDK_INT > 20) {
                    // Third-party cookies need this per-WebView switch from API 21.
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
            } catch (Exception e) {
                LogUtil.e("cookie manager setAcceptThirdPartyCookies error:\n" + e.getMessage());
            }
            domains = new ArrayList<String>();
            domains.add(".health.example");
            domains.add(".rewards.example");
            domains.add(".mall.co.example");
            domains.add(".mall.com.example");
            domains.add(".mall.com.cn.example");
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
            String uc_userinfo_string = "error";
            try {
                String last_logined_time_160 = prefsHelper.getStringData("last_logined_time_160", null);
                // The token JSON carries the user id and the stored last login time. If user data
                // is missing, the literal text error stays and is encoded instead.
                uc_userinfo_string = "{\"token\":\"xht_" + app.userInfo.getXn().getUid() + "\",\"time\":\"" + last_logined_time_160 + "\"}";
            } catch (Exception e) {
            }
            // The output of DesCipher.encode is URL-encoded before it becomes a cookie value.
            String signed_uc_userinfo_string = DesCipher.encode(uc_userinfo_string);
            String signedUc = URLEncoder.encode(signed_uc_userinfo_string, "utf-8");
            int versionCode = VersionUtils.getCurrentVersionCode(APPWebActivity.this);
            String channelId = ChannelUtils.getUmengChanel(APPWebActivity.this);
            for (String domain : domains) {
                if (app.loggedIn) {
                    cookieManager.setCookie(domain, "uid" + "=" + app.userInfo.getCookies().getUid() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                    cookieManager.setCookie(domain, "openid" + "=" + app.userInfo.getCookies().getOpenid() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                    cookieManager.setCookie(domain, "wechat_id" + "=" + app.userInfo.getCookies().getWechat_id() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                    cookieManager.setCookie(domain, "uc_userinfo" + "=" + signedUc + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                }
                cookieManager.setCookie(domain, "app_version" + "=" + versionCode + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                cookieManager.setCookie(domain, "app_channel" + "=" + channelId + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                if (!TextUtils.isEmpty(app.appConfig.getCookie_info())) {
                    cookieManager.setCookie(domain, "app_cookie_info" + "=" + app.appConfig.getCookie_info() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                }
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setupWebViewClient() {
        webViewClient = new PageWebViewClient();
        webView.setWebViewClient(webViewClient);
    }

    protected void setupChromeClient() {
        chromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Downloads are handed to another app with ACTION_VIEW on the URL; a failure is only logged.
     */
    protected void setupDownloadListener() {
        // web下载
        webView.setDownloadListener(new DownloadListener() {
                                        @Override
                                        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                                            try {
                                                Uri uri = Uri.parse(url);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
        );
    }

    /**
     * Returns true when a fullscreen custom view was showing and has now been hidden, so
     * exitActivity stops at that step.
     */
    protected boolean dismissCustomView() {
        if (chromeClient.myView != null) {
            chromeClient.onHideCustomView();
            return true;
        }
        return false;
    }
}
