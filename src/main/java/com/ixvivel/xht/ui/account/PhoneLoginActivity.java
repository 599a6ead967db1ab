/*
 * Logs in with a phone number and an SMS code. doClickAction validates the input, then calls
 * sendCode (request tag 1) or login (tag 0). Responses come back through handleJson,
 * handleResult400 and handleNetErr, each branching on that tag. The requestInProgress slots block
 * duplicate requests. A code request also starts a 60-second countdown driven by a Timer, and a
 * failed code request zeroes it. On a successful login, the user data goes into the application
 * object and the prefs, and the main page opens.
 */
package com.ixvivel.xht.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.LoadingActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.model.data.UserInfo;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.libs.util.InputUtils;
import com.ixvivel.libs.views.ClearEditText;
import com.lzy.okgo.model.HttpParams;

import java.util.Timer;

/** 手机登录
 */

public class PhoneLoginActivity extends BaseActivity {
	
	private ClearEditText phoneEdit;
	private ClearEditText codeEdit;
	/**
	 * Disabled by startCountdown while a countdown runs.
	 */
	TextView getCodeButton;
	
	private String phone;
	private String code;
	
	@Override
	protected void initData() {
		
	}

	@Override
	public void doClickAction(int viewId) {
		super.doClickAction(viewId);
		switch(viewId){
		case R.id.act_login_tv_get_msg_code:
			// Both actions read and validate the trimmed phone number first, so an invalid number
			// never reaches the network.
			phone = phoneEdit.getText().toString().trim();
			if(TextUtils.isEmpty(phone)){
				showToastIcon("请输入手机号码");
				return;
			}
			if(!InputUtils.isMobileNO(phone)){
				showToastIcon("手机号输入错误");
				return;
			}
			sendCode();
			break;
		case R.id.act_login_btn_ok:
			phone = phoneEdit.getText().toString().trim();
			code = codeEdit.getText().toString().trim();
			if(TextUtils.isEmpty(phone)){
				showToastIcon("请输入手机号码");
				return;
			}
			if(!InputUtils.isMobileNO(phone)){
				showToastIcon("手机号输入错误");
				return;
			}
			if(TextUtils.isEmpty(code)){
				showToastIcon("请输入验证码");
				return;
			}
			login();
			break;
		}
	}

	@Override
	public void handleJson(String result, int tag, boolean isCache) {
		super.handleJson(result, tag, isCache);
		// Tag 0 is the login response; any other tag is treated as a successful code request.
		if(tag == 0){
			showToast("登录成功");
			app.loggedIn = true;
			// The parsed UserInfo goes onto the application, and the raw JSON is kept under
			// "userinfo" next to the isLogin flag.
			app.userInfo = JSONObject.parseObject(result, UserInfo.class);
			prefsHelper.setBooleanData("isLogin", true);
			prefsHelper.setStringData("userinfo", result);
			
			PageNavigator.toMain(this, 0);
			finish();

			// Login time is stored in seconds as a string, for example 123456789 ms becomes
			// "123456".
			prefsHelper.setStringData("last_logined_time_160", System.currentTimeMillis() / 1000 + "");
			// Closes the loading screen too, if it is still open.
			if(LoadingActivity.instance != null && !LoadingActivity.instance.isFinishing()){
				LoadingActivity.instance.finish();
			}
		}else{
				showToast("发送成功");
		}
	}

	@Override
	public void handleResult400(String result, int tag) {
		showToastIcon(result);
		// Only a failed code request zeroes the remaining seconds.
		if (tag == 1) {
			countdown = 0;
		}
	}
	
	private void login(){
		// requestInProgress[0] blocks a second login while one is pending. requestInProgress[1] does the same
		// for code requests.
		if(requestInProgress[0]){
			showToast("正在登录，请稍后");
			return;
		}
		
		requestInProgress[0] = true;
		showLoading();
		HttpParams params = new HttpParams();
		params.put("mobile", phone);
		params.put("code", code);
		// The saved push client id is preferred, then the push SDK's id. The field is sent only
		// when one of them is non-empty.
		String clientid = prefsHelper.getStringData("clientid", "");
		if (TextUtils.isEmpty(clientid)) {
			clientid = PushManager.getInstance().getClientid(this);
		}
		if (!TextUtils.isEmpty(clientid)) {
			params.put("client_id", clientid + "");
		}
		// Tag 0 routes the reply to the login branch of handleJson.
		HttpHelper.postCustomFixedParams("http://api.demo.example/v1/Login/mobile", HttpHelper.customSignRequestParamsEC(params), 0, this);
	}
	
	private void sendCode(){
		if(requestInProgress[1]){
			return;
		}
		// The countdown starts before the request is sent, so the button is disabled at once, even
		// if the request later fails.
		startCountdown();
		requestInProgress[1] = true;
		HttpParams params = new HttpParams();
		params.put("mobile", phone);
		HttpHelper.postCustomFixedParams("http://api.demo.example/v1/Login/sendcode", HttpHelper.customSignRequestParamsEC(params), 1, this);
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
	
	Timer countdownTimer;
	boolean counting;
	int countdown;
	private void startCountdown(){
		// While counting is true, further calls start no second timer.
		if(!counting){
			counting = true;
			
			getCodeButton.setEnabled(false);
			countdown = 60;
			CountdownHandler handler = new CountdownHandler(this);
			countdownTimer = new Timer();
			// The first tick runs immediately, then one every 1000 ms, starting from 60 seconds.
			countdownTimer.schedule(new CountdownTask(this, handler), 0L, 1000L);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops ticks after the activity is gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initListener runs after the layout is set, because it looks up the views.
		setContentLayout(R.layout.act_login_layout);
		initListener();
	}

	@Override
	public void handleNetErr(Call call, Response resp, Exception e, int tag) {
		super.handleNetErr(call, resp, e, tag);
		// A network failure on the code request zeroes the countdown the same way a 400 reply
		// does.
		if (tag == 1) {
			countdown = 0;
		}
	}
}
