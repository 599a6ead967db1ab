/*
 * Base screen that the app's fragment-hosting activities extend. onCreate sets a shared layout
 * with a title bar and a data container, registers a finish-all receiver, and calls initData, then
 * the title-bar lookup, then initView. ResponseListener callbacks track requestInProgress per id
 * in onBefore and onAfter and pass raw results to ResponseHelper. The ViewCallback methods switch
 * between the data container, an error or empty layout inflated from a ViewStub, and toasts.
 * Title-bar taps and views registered through click() all reach doClickAction, which closes the
 * screen on the back icon and which subclasses override for other ids.
 */
package com.ixvivel.ec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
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
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.ixvivel.cache.HttpHelper;
import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.ec.net.result.ResponseHelper;
import com.ixvivel.ec.net.result.ViewCallback;
import com.ixvivel.ec.view.LoadingDialog;
import com.ixvivel.jkyimage.display.ImageDisplay;
import com.ixvivel.libs.util.AnimUtils;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.supertoast.SuperToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有FragmentActivity基类
 *
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements OnClickListener, ResponseListener, ViewCallback {
    protected LayoutInflater layoutInflater;
    protected ImageDisplay imageLoader;
    protected ECApplication app;
    private LoadingDialog loadingDialog;

    //公共布局
    protected View baseLayout;
    //标题栏
    protected ViewGroup titleLayout;
    protected ImageView titleLeftIcon;
    protected TextView titleRightText;
    protected ImageView titleRightIcon;
    protected TextView titleText;
    //网络数据布件
    protected ViewGroup dataLayout;
    //提示布局
    protected ViewStub hintStub;
    protected TextView hintText;
    //网络错误提示
    protected ViewStub netErrorStub;
    protected ViewGroup netErrorView;
    protected TextView netErrorText;
    protected TextView netErrorButton;

    //按请求id记录加载状态，共10个
    protected boolean[] requestInProgress = {false, false, false, false, false, false, false, false, false, false};

    protected SharedPrefsHelper prefsHelper = null;

    /**
     * Registered in onCreate for the finish-all action and unregistered in onDestroy. Subclasses
     * change what a broadcast does by overriding onFinishBroadcast.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFinishBroadcast(intent);
        }
    };

    //初始化标题栏
    private void initTitleBar() {
        // Must run after setContentView in onCreate because every lookup targets act_base_layout.
        // The two stubs are stored but stay uninflated until needed.
        titleLayout = (ViewGroup) findViewById(R.id.base_title_layout);
        titleText = (TextView) titleLayout.findViewById(R.id.title_tv_text);
        titleLeftIcon = (ImageView) titleLayout.findViewById(R.id.title_iv_left);
        titleRightText = (TextView) titleLayout.findViewById(R.id.title_tv_right);
        titleRightIcon = (ImageView) titleLayout.findViewById(R.id.title_iv_right);
        dataLayout = (ViewGroup) findViewById(R.id.base_data);
        hintStub = (ViewStub) findViewById(R.id.base_hint);
        netErrorStub = (ViewStub) findViewById(R.id.base_net_error);

        // The wide layout areas and the icons inside them all route to onClick, which turns the
        // layout ids into icon or text ids.
        titleLayout.findViewById(R.id.title_layout_left).setOnClickListener(this);
        titleLayout.findViewById(R.id.title_layout_right).setOnClickListener(this);
        titleLayout.findViewById(R.id.title_layout_text).setOnClickListener(this);
        titleLeftIcon.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        titleRightIcon.setOnClickListener(this);

        layoutInflater = LayoutInflater.from(this);
    }

    protected void onFinishBroadcast(Intent intent) {
        finish();
    }

    /**
     * A null token, which happens when no view has focus, skips the call. HIDE_NOT_ALWAYS leaves a
     * keyboard that the user opened explicitly.
     */
    protected void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Only ACTION_DOWN is checked, so one gesture triggers at most one hide.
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
     * Gives false for null or any view that is not an EditText, so only a focused text field can
     * close the keyboard. Example: a field at (0, 100), 720 wide and 80 high, gives right 720 and
     * bottom 180. A touch at (360, 150) returns false, and one at (360, 400) returns true. The
     * bounds are strict, so edges count as outside.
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

    protected abstract void initData();

    @Override
    public void click(int viewId) {
        // Makes this activity the listener, so the tap reaches doClickAction with the view's own
        // id. An id not found in the layout makes this line throw.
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
     * 网络错误布局
     */
    protected void showNetErrorView() {
        // A ViewStub can be inflated only once, so the result is kept and reused. The retry button
        // routes to doClickAction with its own id.
        if (netErrorView == null) {
            netErrorView = (ViewGroup) netErrorStub.inflate();
            netErrorText = (TextView) netErrorView.findViewById(R.id.view_neterror_tv_text);
            netErrorButton = (TextView) netErrorView.findViewById(R.id.view_neterror_tv_btn);
            netErrorButton.setOnClickListener(this);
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
        // Runs on every touch before any child view, then passes the event on unchanged.
        hideKeyboardOnTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void doClickAction(int id) {
        // Handles only the back icon. Subclasses that override this should call super to keep the
        // close and slide animation.
        if (id == R.id.title_iv_left) {

            finish();
            AnimUtils.pushRightInAndOut(this);
        }
    }

    protected abstract void initView();

    protected abstract void initListener();

    @Override
    public <T extends View> T find(int viewId) {
        return (T) findViewById(viewId);
    }

    @Override
    public <T extends View> T find(View parent, int viewId) {
        return (T) parent.findViewById(viewId);
    }

    /**
     * Hides the data container and shows the error layout. Text and button state are left to
     * showStateEmpty and showStateError.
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

    protected void exitActivity() {
        finish();
        AnimUtils.pushRightInAndOut(this);
    }

    @Override
    public void handleBaseJsonException(int id) {
        showToastIcon("网络错误，请稍后重试");
    }

    @Override
    public void handleJson(String json, int id, boolean isCache) {
        // Undoes showErrorView when a response succeeds, so subclasses that override this should
        // call super.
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
        // Error handling is left to ResponseHelper, with this activity as the context.
        ResponseHelper.error(BaseFragmentActivity.this, response, e);
    }

    @Override
    public void handleResult400(String message, int id) {
        ToastUtil.showToastLong(this, message);
    }

    @Override
    public void onAfter(String result, Exception e, int id) {
        dismissLoading();
        // Clears the flag set in onBefore and closes the loading dialog after success or failure.
        // Only ids 0 to 9 fit the ten-slot array; any other id throws
        // ArrayIndexOutOfBoundsException.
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
        // Cached and fresh results share one path, told apart by the final flag, which is true
        // here and false in onSuccess.
        ResponseHelper.success(result, id, this, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_left) {
            id = R.id.title_iv_left;
        } else if (id == R.id.title_layout_right) {
            // Example: a tap on the right area gives title_tv_right while the right text is
            // visible, and title_iv_right otherwise.
            id = titleRightText.getVisibility() == View.VISIBLE ? R.id.title_tv_right : R.id.title_iv_right;
        }
        doClickAction(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_layout);

        // Registered before the subclass hooks run, so a finish-all broadcast sent during setup
        // still closes this screen.
        registerReceiver(finishReceiver, new IntentFilter("jky_finishall"));
        baseLayout = findViewById(R.id.base_layout);
        prefsHelper = SharedPrefsHelper.make(this);
        app = (ECApplication) getApplication();
        imageLoader = app.imageLoader;
        // initData runs before initTitleBar, so title views, dataLayout and layoutInflater are
        // still null there. app and prefsHelper are already set. initView runs after both.
        initData();
        initTitleBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the failure is caught to
        // let the request cancel and dialog dismiss below still run.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {

        }
        HttpHelper.getInstance().cancelTag(this);
        dismissLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitActivity for the slide-out animation, and returning true stops the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume so the analytics agent tracks each visible period.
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
        // screen opens no new dialog.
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

    @Override
    public void showStateEmpty() {
        // showErrorView inflates the layout first, so netErrorButton and netErrorText are set
        // before they are used here.
        showErrorView();
        netErrorButton.setVisibility(View.GONE);
        netErrorText.setText("Σ( ° △ °|||)\n暂无数据");
    }

    @Override
    public void showStateError() {
        showErrorView();
        // The same layout as the empty state, but with the retry button shown.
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
        // Uses the application context so the toast does not keep a reference to this activity.
        ToastUtil.showToastIconShort(getApplicationContext(), text, SuperToast.IconPosition.TOP, R.drawable.toast_icon_dark_info);
    }

    @Override
    public void upProgress(long current, long total, float progress, long speed, int id) {
    }

}
