/*
 * Logs a user in with a mobile number and an SMS code. Taps on the code button and the login
 * button both go through doClickAction. It checks the number with InputUtils.isMobileNO, then
 * sendCode or requestLogin signs the parameters and posts them through HttpHelper under request
 * code RQF_SEND or RQF_LOGIN. Replies come back to handleJson, handleNetErr and handleResult400,
 * which branch on that code. A send also starts a Timer-driven countdown that keeps the code
 * button disabled for about 60 seconds.
 */
package com.ixvivel.ec.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.igexin.sdk.PushManager;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.LoadingActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.model.data.UserInfo;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.libs.util.InputUtils;
import com.ixvivel.libs.views.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneLoginActivity extends BaseActivity {

    private TextView getCodeButton;
    private ClearEditText phoneEdit;
    private ClearEditText codeEdit;
    /**
     * Request codes passed to HttpHelper; they also index requestInProgress, and the handlers
     * below branch on them.
     */
    private static final int RQF_LOGIN = 0;
    private static final int RQF_SEND = 1;
    private String phone;
    private String code;
    /**
     * Ticks left in the resend countdown. The error handlers set it to 0 so the next tick ends the
     * countdown early.
     */
    private int secondsLeft;
    private Timer countdownTimer;
    /**
     * Guards startCountdown so a second tap cannot start a second Timer while one is still
     * running.
     */
    private boolean countingDown;

    @Override
    protected void initData() {
    }

    @Override
    public void doClickAction(int resId) {
        super.doClickAction(resId);
        String msg = "";
        switch (resId) {
            case R.id.act_login_btn_ok:
                phone = phoneEdit.getText().toString().trim();
                code = codeEdit.getText().toString().trim();
                // The checks run in this order: empty number, malformed number, empty code. The
                // first check that fails picks the toast text, and only a full pass returns before
                // the toast.
                if (!TextUtils.isEmpty(phone)) {
                    if (InputUtils.isMobileNO(phone)) {
                        if (!TextUtils.isEmpty(code)) {
                            // requestLogin sends the login request.
                            requestLogin();
                            return;
                        } else {
                            msg = "请输入验证码";
                        }
                    } else {
                        msg = "手机号输入错误";
                    }
                } else {
                    msg = "请输入手机号码";
                }
                showToastIcon(msg);
                break;
            // Only the number is needed to send a code; the code field is not read here.
            case R.id.act_login_tv_get_msg_code:
                phone = phoneEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    if (InputUtils.isMobileNO(phone)) {
                        sendCode();
                    } else {
                        msg = "手机号输入错误";
                        showToastIcon(msg);
                    }
                } else {
                    msg = "请输入手机号码";
                    showToastIcon(msg);
                }
                break;
        }
    }

    private void requestLogin() {
        // A tap while a login is pending only shows a toast. The flag is set before any network
        // work, so repeated taps cannot post twice.
        if (requestInProgress[RQF_LOGIN]) {
            showToast("正在登录，请稍后");
            return;
        } else {
            requestInProgress[RQF_LOGIN] = true;
        }

        showLoading();
        HttpParams params = new HttpParams();
        params.put("mobile", phone);
        params.put("code", code);

        // The id stored under clientid wins, and PushManager is asked only when that is empty.
        // client_id is left out of the request entirely if both are empty.
        String clientid = prefsHelper.getStringData("clientid", "");
        if (TextUtils.isEmpty(clientid)) {
            // 个推 CID
            clientid = PushManager.getInstance().getClientid(this);
        }

        if (!TextUtils.isEmpty(clientid)) {
            params.put("client_id", clientid + "");
        }

        // 签名
        HttpParams customSignRequestParams = HttpHelper.customSignRequestParamsEC(params);
        HttpHelper.postCustomFixedParams("https://api.example/v1/Login/mobile", customSignRequestParams, RQF_LOGIN,
                this);
    }

    private void sendCode() {
        // Returns silently while a send is pending. The countdown starts before the request goes
        // out, so the button is disabled at once.
        if (requestInProgress[RQF_SEND]) {
            return;
        } else {
            startCountdown();
            requestInProgress[RQF_SEND] = true;
        }

        HttpParams params = new HttpParams();
        params.put("mobile", phone);
        // 签名
        HttpParams customSignRequestParams = HttpHelper.customSignRequestParamsEC(params);
        HttpHelper.postCustomFixedParams("https://api.example/v1/Login/sendcode", customSignRequestParams, RQF_SEND,
                this);
    }

    private void startCountdown() {
        if (countingDown) {
            return;
        }
        countingDown = true;
        getCodeButton.setEnabled(false);
        secondsLeft = 60;

        // 每秒更新一次倒计时，归零后恢复按钮
        final Handler countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (secondsLeft > 0) {
                    secondsLeft--;
                    getCodeButton.setText(secondsLeft + "秒后重获");
                    getCodeButton.setBackgroundResource(R.drawable.bg_cornor_2_gray);
                } else {
                    getCodeButton.setText("重新发送");
                    getCodeButton.setBackgroundResource(R.drawable.bg_cornor_2_green);
                    try {
                        countingDown = false;
                        // Clearing countingDown and cancelling this Timer lets the next send start
                        // a fresh countdown with a new Timer.
                        countdownTimer.cancel();
                        getCodeButton.setEnabled(true);
                    } catch (Exception e) {
                    }
                }
            }
        };

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    @Override
    protected void initView() {
        titleText.setText("手机登录");
        titleRightIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListener() {
        phoneEdit = (ClearEditText) find(R.id.act_login_edt_phone);
        codeEdit = (ClearEditText) find(R.id.act_login_edt_msg_code);
        getCodeButton = (TextView) find(R.id.act_login_tv_get_msg_code);
        phoneEdit.setClearOtherEditText(true, codeEdit);

        click(R.id.act_login_btn_ok);
        click(getCodeButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_login_layout);
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Timer so no more ticks reach the handler after the activity is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void handleJson(String response, int which, boolean dataFromCache) {
        super.handleJson(response, which, dataFromCache);
        switch (which) {
            case RQF_LOGIN:
                showToast("登录成功");
                app.loggedIn = true;
                // The raw response is parsed into UserInfo and also kept verbatim under userinfo,
                // with isLogin set, before moving to the main page.
                app.userInfo = JSONObject.parseObject(response, UserInfo.class);
                prefsHelper.setBooleanData("isLogin", true);
                prefsHelper.setStringData("userinfo", response);
                PageNavigator.toMain(this, 0);
                // finish() does not end this method, so the timestamp and LoadingActivity lines
                // after it still run.
                finish();
                // 验证成功后，记录最后一次登录的时间
                prefsHelper.setStringData("last_logined_time_160", (System.currentTimeMillis() / 1000) + "");
                // Also finishes the LoadingActivity instance if it is still open.
                if (LoadingActivity.instance != null
                        && !LoadingActivity.instance.isFinishing()) {
                    LoadingActivity.instance.finish();
                }
                break;
            // Any other request code lands here; only RQF_SEND is posted besides the login.
            default:
                showToast("发送成功");
                break;
        }
    }

    @Override
    public void handleNetErr(Call httpCall, Response response, Exception e, int which) {
        super.handleNetErr(httpCall, response, e, which);
        switch (which) {
            case RQF_LOGIN:
                break;
            case RQF_SEND:
                // Zeroing the countdown makes the next tick re-enable the code button, so the user
                // can retry at once.
                secondsLeft = 0;
                break;
        }
    }

    @Override
    public void handleResult400(String results, int which) {
        // Shows the server's message for either request; only a failed send also cuts the
        // countdown short.
        showToastIcon(results);
        switch (which) {
            case RQF_SEND:
                secondsLeft = 0;
                break;
        }
    }
}
