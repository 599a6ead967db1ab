/*
 * Base screen that the app's activities extend. onCreate installs a shared layout with a title bar
 * and a data container and registers two broadcast receivers. It then calls the subclass hooks
 * initData and initView around the title-bar lookup. Network callbacks arrive through the
 * ResponseListener methods: onBefore and onAfter keep requestInProgress per request id, and
 * onSuccess and onCacheSuccess pass the raw result to ResponseHelper. The ViewCallback methods
 * switch between the data layout, an error or empty layout, and toasts. The hint, error and
 * upload-status layouts start as ViewStubs and are inflated on first use. Title-bar taps and any
 * view registered through click() all end in doClickAction, which subclasses override.
 */
package com.ixvivel.ec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.ixvivel.cache.HttpHelper;
import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.ec.net.result.ResponseHelper;
import com.ixvivel.ec.net.result.ViewCallback;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.ec.view.LoadingDialog;
import com.ixvivel.jkyimage.display.ImageDisplay;
import com.ixvivel.libs.util.AnimUtils;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.supertoast.SuperToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity基类
 *
 */
public abstract class BaseActivity extends Activity implements OnClickListener, ResponseListener, ViewCallback {
    protected View baseLayout;
    protected ViewGroup titleLayout;
    protected ImageView titleLeftIcon;
    protected TextView titleRightText;
    protected ImageView titleRightIcon;
    protected TextView titleText;
    protected ViewGroup contentView;
    protected LayoutInflater layoutInflater;
    protected ViewGroup dataLayout;
    protected ImageDisplay imageLoader;
    protected ECApplication app;

    //显示上传状态的悬浮view
    protected ViewStub suspendStub;
    protected ViewGroup suspendView;
    protected TextView suspendText;
    //提示布局
    protected ViewStub hintStub;
    protected ViewGroup hintView;
    protected TextView hintText;
    //网络错误提示
    protected ViewStub netErrorStub;
    protected ViewGroup netErrorView;
    protected TextView netErrorText;
    protected TextView netErrorButton;

    private LoadingDialog loadingDialog;

    //按请求id记录加载状态，共10个
    protected boolean[] requestInProgress = {false, false, false, false, false, false, false, false, false, false};

    protected SharedPrefsHelper prefsHelper = null;

    /**
     * Registered in onCreate for the finish-all action, so one broadcast closes every open screen
     * built on this class. Subclasses change the reaction by overriding onFinishBroadcast.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFinishBroadcast(intent);
        }
    };

    /**
     * Reads the message from the application object rather than from the intent, so the sender
     * must set app.uploadStatusMessage before broadcasting. An empty or null message hides the
     * bar, and only when it has already been inflated, so the stub is never inflated just to be
     * hidden.
     */
    protected BroadcastReceiver uploadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!TextUtils.isEmpty(app.uploadStatusMessage)){
                showSuspendView();
                suspendView.setVisibility(View.VISIBLE);
                suspendText.setText(app.uploadStatusMessage);
            } else {
                if(suspendView != null){
                    suspendView.setVisibility(View.GONE);
                }
            }
        }
    };

    //初始化标题栏
    private void initTitleBar() {
        // Looks up views inside act_base_layout, set in onCreate, so it must run after
        // setContentView. The three stubs are stored but stay uninflated until a show method needs
        // them.
        titleLayout = (ViewGroup) findViewById(R.id.base_title_layout);
        titleText = (TextView) titleLayout.findViewById(R.id.title_tv_text);
        titleLeftIcon = (ImageView) titleLayout.findViewById(R.id.title_iv_left);
        titleRightText = (TextView) titleLayout.findViewById(R.id.title_tv_right);
        titleRightIcon = (ImageView) titleLayout.findViewById(R.id.title_iv_right);
        dataLayout = (ViewGroup) findViewById(R.id.base_data);
        suspendStub = (ViewStub) findViewById(R.id.base_suspend_line);
        hintStub = (ViewStub) findViewById(R.id.base_hint);
        netErrorStub = (ViewStub) findViewById(R.id.base_net_error);

        // Both the wide layout areas and the icons inside them route to onClick, which folds the
        // layout ids into the icon or text ids before calling doClickAction.
        titleLayout.findViewById(R.id.title_layout_left).setOnClickListener(this);
        titleLayout.findViewById(R.id.title_layout_right).setOnClickListener(this);
        titleLayout.findViewById(R.id.title_layout_text).setOnClickListener(this);
        titleLeftIcon.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        titleRightIcon.setOnClickListener(this);

        layoutInflater = LayoutInflater.from(this);
    }

    protected abstract void initData();

    /**
     * Replaces whatever is in the data container with the given layout, sized to match the parent
     * both ways. It needs dataLayout and layoutInflater, so call it from initView or later, not
     * from initData. The inflated root must be a ViewGroup or the cast throws.
     */
    protected void setContentLayout(int layoutID) {
        dataLayout.removeAllViews();
        contentView = (ViewGroup) layoutInflater.inflate(layoutID, null);
        dataLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    protected void onFinishBroadcast(Intent intent) {
        finish();
    }

    protected void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Only ACTION_DOWN is checked, so a drag that starts inside the focused field and ends outside
     * it leaves the keyboard open.
     */
    protected void hideKeyboardOnTouch(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
    }
    /**
     * Returns true only when the view is an EditText and the touch lies outside its rectangle;
     * null or any other view gives false, so the keyboard stays. Example: a field at (40, 200),
     * 300 wide and 60 high, gives right 340 and bottom 260. A touch at (100, 230) returns false,
     * and one at (100, 300) returns true. The bounds are strict, so a touch exactly on an edge
     * counts as outside.
     */
    protected boolean isTouchOutside(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    //显示悬浮view
    protected void showSuspendView() {
        // A ViewStub can be inflated only once, so the inflated view is kept and the null check
        // makes later calls reuse it. Callers still set the visibility and text themselves.
        if(suspendView == null){
            suspendView = (ViewGroup) suspendStub.inflate();
            suspendText = (TextView) suspendView.findViewById(R.id.page_tv_suspend_text);
            suspendText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUploadManager();
                }
            });
        }
    }

    //点击悬浮view跳转到上传管理界面
    protected void openUploadManager(){
        PageNavigator.toMVUploadManage(this, null);
    }

    @Override
    public void click(int viewId) {
        // Makes this activity the listener, so taps reach onClick and then doClickAction with the
        // view's own id. An id not found in the layout makes findViewById return null and this
        // line throw.
        findViewById(viewId).setOnClickListener(this);
    }

    @Override
    public void click(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void click(View parent, int viewId) {
        parent.findViewById(viewId).setOnClickListener(this);
    }

    /**
     * 显示提示布局
     */
    protected void showHintView() {
        // Inflated once and kept. The hint text is clickable, and its taps reach doClickAction
        // with its own id.
        if (hintView == null) {
            hintView = (ViewGroup) hintStub.inflate();
            hintText = (TextView) hintView.findViewById(R.id.page_tv_hint);
            hintText.setOnClickListener(this);
        }
    }

    @Override
    public boolean disableListener() {
        // True from the moment finish has been called, so any caller that checks it can drop
        // results for a closing screen.
        return isFinishing();
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every touch before any child view sees it, then passes the event on unchanged,
        // so hiding the keyboard never consumes a tap.
        hideKeyboardOnTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void doClickAction(int id) {
        // Default handling covers only the back icon, with the same close and slide animation as
        // exitActivity. Subclasses that override this for other ids should call super to keep it.
        if (id == R.id.title_iv_left) {
            finish();
            AnimUtils.pushRightInAndOut(this);
        }
    }

    /**
     * 网络错误布局
     */
    protected void showNetErrorView() {
        // Inflated once and kept. The retry button routes through onClick to doClickAction with
        // its own id.
        if (netErrorView == null) {
            netErrorView = (ViewGroup) netErrorStub.inflate();
            netErrorText = (TextView) netErrorView.findViewById(R.id.view_neterror_tv_text);
            netErrorButton = (TextView) netErrorView.findViewById(R.id.view_neterror_tv_btn);
            netErrorButton.setOnClickListener(this);
        }
    }

    protected abstract void initView();

    @Override
    public <T extends View> T find(int viewId) {
        return (T) findViewById(viewId);
    }

    @Override
    public <T extends View> T find(View parent, int viewId) {
        return (T) parent.findViewById(viewId);
    }

    protected abstract void initListener();

    /**
     * Hides the data container and shows the error layout but leaves its text and button to the
     * caller, as showStateEmpty and showStateError do.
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
    public void handleBaseJsonException(int id) {
        showToastIcon("网络错误，请稍后重试");
    }

    @Override
    public void handleJson(String json, int id, boolean isCache) {
        // A successful response undoes showErrorView and hides a visible hint. Subclasses that
        // parse the json should call super so the data container becomes visible again.
        dataLayout.setVisibility(View.VISIBLE);
        if (netErrorView != null) {
            netErrorView.setVisibility(View.GONE);
        }
        if (hintText != null && hintText.getVisibility() == View.VISIBLE) {
            hintText.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleNetErr(Call httpCall, Response response, Exception e, int id) {
        ResponseHelper.error(this, response, e);
    }

    @Override
    public void handleResult400(String message, int id) {
        ToastUtil.showToastLong(this, message);
    }

    protected void exitActivity() {
        finish();
        AnimUtils.pushRightInAndOut(this);
    }

    @Override
    public void onAfter(String result, Exception e, int id) {
        dismissLoading();
        // Clears the flag set in onBefore and closes the loading dialog whether the request
        // succeeded or failed. The array has ten slots, so ids must be 0 to 9; any other id throws
        // ArrayIndexOutOfBoundsException here and in onBefore.
        requestInProgress[id] = false;
    }

    @Override
    public void onBefore(com.lzy.okgo.request.BaseRequest httpRequest, int id) {
        requestInProgress[id] = true;
    }

    @Override
    public void onCacheError(Call httpCall, Exception e, int id) {
    }

    @Override
    public void onCacheSuccess(String result, Call httpCall, int id) {
        // Cached and fresh results go through the same ResponseHelper.success call and differ only
        // in the last flag, which is true here and false in onSuccess.
        ResponseHelper.success(result, id, this, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_left) {
            id = R.id.title_iv_left;
        } else if (id == R.id.title_layout_right) {
            // Example: a tap on the right area while the right text is visible becomes
            // title_tv_right, and otherwise title_iv_right, so subclasses handle one id per
            // visible control.
            id = titleRightText.getVisibility() == View.VISIBLE ? R.id.title_tv_right : R.id.title_iv_right;
        }
        doClickAction(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_layout);

        // Both receivers are registered here and unregistered in onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("jky_finishall"));
        registerReceiver(uploadStatusReceiver, new IntentFilter("com.ixvivel.xhtupload_video_status_changed"));
        baseLayout = findViewById(R.id.base_layout);
        prefsHelper = SharedPrefsHelper.make(this);
        app = (ECApplication) getApplication();
        imageLoader = app.imageLoader;

        // initData runs before initTitleBar, so titleLayout, dataLayout and layoutInflater are
        // still null there. app and prefsHelper are already set. initView runs after, so it may
        // call setContentLayout.
        initData();
        initTitleBar();

        initView();

        // Shows the upload bar at once if a status message was set before this screen opened,
        // because the receiver reacts only to later broadcasts.
        if(!TextUtils.isEmpty(app.uploadStatusMessage)){
            showSuspendView();
            suspendView.setVisibility(View.VISIBLE);
            suspendText.setText(app.uploadStatusMessage);
        } else {
            if(suspendView != null){
                suspendView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister has its own try, so a failure on the first does not skip the second, and
        // neither stops the request cancel and dialog dismiss below.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(uploadStatusReceiver);
        } catch (Exception e) {

        }
        // Passes this activity as the tag for cancelling its HTTP requests, then dismisses the
        // loading dialog so none stays attached to the destroyed window.
        HttpHelper.getInstance().cancelTag(this);
        dismissLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitActivity to get the slide-out animation. Returning true stops the
        // default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume so the analytics agent sees each visible period of this
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onSuccess(String result, int id) {
        ResponseHelper.success(result, id, this, false);
    }

    @Override
    public void showLoading() {
        // The dialog is created once and reused. Showing is skipped while finishing so a closing
        // screen does not open a new dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void showStateContentView() {
    }

    /**
     * 数据为空
     */
    @Override
    public void showStateEmpty() {
        // Depends on showErrorView having inflated the error layout, which sets netErrorButton and
        // netErrorText. For empty data the retry button is hidden and the empty-data text is
        // shown.
        showErrorView();
        netErrorButton.setVisibility(View.GONE);
        netErrorText.setText("Σ( ° △ °|||)\n暂无数据");
    }

    @Override
    public void showStateError() {
        showErrorView();
        // The same layout as the empty state, but with the retry button visible and the
        // connection-failure text.
        netErrorButton.setVisibility(View.VISIBLE);
        netErrorText.setText("网络连接失败");
    }

    @Override
    public void showStateHint(String message) {
    }

    @Override
    public void showStateLoading() {
    }

    @Override
    public void showToast(int resId) {
        ToastUtil.showToastShort(getApplicationContext(), resId);
    }

    @Override
    public void showToast(String text) {
        ToastUtil.showToastShort(getApplicationContext(), text);
    }

    @Override
    public void showToastIcon(String text) {
        // Uses the application context, so the toast does not keep a reference to this activity.
        // The icon sits at the top.
        ToastUtil.showToastIconShort(getApplicationContext(), text, SuperToast.IconPosition.TOP, R.drawable.toast_icon_dark_info);
    }

    @Override
    public void upProgress(long current, long total, float progress, long speed, int id) {
    }

}
