package com.ixvivel.xht.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.net.params.RequestParams;
import com.ixvivel.net.request.NetRequest;
import com.ixvivel.libs.utils.PhoneUtils;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.xht.BaseActivity;
import com.ixvivel.xht.LoadingActivity;
import com.ixvivel.xht.R;
import com.ixvivel.xht.bean.UserInfo;
import com.ixvivel.xht.ui.PageNavigator;

import java.util.Timer;

/** 手机登录
 */

public class PhoneLoginActivity extends BaseActivity {
	
	private ClearEditText phoneEdit;
	private ClearEditText codeEdit;
	TextView getCodeButton;
	
	private String phone;
	private String code;
	
	@Override
	protected void readIntent() {
		
	}

	@Override
	protected void onViewClick(int viewId) {
		super.onViewClick(viewId);
		switch(viewId){
		case R.id.act_login_tv_get_msg_code:
			phone = phoneEdit.getText().toString().trim();
			if(TextUtils.isEmpty(phone)){
				showMessage("请输入手机号码");
				return;
			}
			if(!PhoneUtils.isMobileNO(phone)){
				showMessage("手机号输入错误");
				return;
			}
			requestCode();
			break;
		case R.id.act_login_btn_ok:
			phone = phoneEdit.getText().toString().trim();
			code = codeEdit.getText().toString().trim();
			if(TextUtils.isEmpty(phone)){
				showMessage("请输入手机号码");
				return;
			}
			if(!PhoneUtils.isMobileNO(phone)){
				showMessage("手机号输入错误");
				return;
			}
			if(TextUtils.isEmpty(code)){
				showMessage("请输入验证码");
				return;
			}
			login();
			break;
		}
	}

	/**
	 * Tag 0 is the login request. Tag 1, the code request, counts as "code sent".
	 */
	@Override
	protected void onRequestSuccess(String result, int tag) {
		super.onRequestSuccess(result, tag);
		if(tag == 0){
			showToast("登录成功");
			app.isLoggedIn = true;
			app.userInfo = JSONObject.parseObject(result, UserInfo.class);
			// Login state is kept both on the application object and in prefs, with the raw JSON
			// stored under "userinfo".
			prefs.setBooleanData("isLogin", true);
			prefs.setStringData("userinfo", result);
			
			PageNavigator.toMain(this, 0);
			finish();

			// Stored in seconds, e.g. 1700000000123 ms is written as "1700000000".
			prefs.setStringData("last_logined_time_160", System.currentTimeMillis() / 1000 + "");
			// Also closes a LoadingActivity that is still open, so going back does not return to
			// it.
			if(LoadingActivity.instance != null && !LoadingActivity.instance.isFinishing()){
				LoadingActivity.instance.finish();
			}
		}else{
				showToast("发送成功");
		}
	}

	@Override
	protected void onRequestError(String result, int tag) {
		showMessage(result);
		// A failed code request clears the remaining countdown, so the wait is not kept for a code
		// that was never sent.
		if (tag == 1) {
			countdown = 0;
		}
	}
	
	private void login(){
		// requesting[0] blocks a second login while one is pending. requesting[1] does the same
		// for code requests.
		if(requesting[0]){
			showToast("正在登录，请稍后");
			return;
		}
		
		requesting[0] = true;
		showProgress();
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		params.put("code", code);
		// The stored client id is used first, and the push SDK is asked only when none is stored.
		// client_id is sent only if one of them is non-empty.
		String clientid = prefs.getStringData("clientid", "");
		if (TextUtils.isEmpty(clientid)) {
			clientid = PushManager.getInstance().getClientid(this);
		}
		if (!TextUtils.isEmpty(clientid)) {
			params.put("client_id", clientid + "");
		}
		NetRequest.postCustomFixedParams("http://api.demo.example/v1/Login/mobile", NetRequest.customSignRequestParamsXHT(params), 0, this);
	}
	
	private void requestCode(){
		if(requesting[1]){
			return;
		}
		// The countdown starts before the request is sent, so the button is disabled right away.
		startCountdown();
		requesting[1] = true;
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		NetRequest.postCustomFixedParams("http://api.demo.example/v1/Login/sendcode", NetRequest.customSignRequestParamsXHT(params), 1, this);
	}

	@Override
	protected void initTitle() {
		titleView.setText("手机登录");
		
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void initView() {
		phoneEdit = (ClearEditText) findView(R.id.act_login_edt_phone);
		codeEdit = (ClearEditText) findView(R.id.act_login_edt_msg_code);
		getCodeButton = (TextView) findView(R.id.act_login_tv_get_msg_code);
		phoneEdit.setClearOtherEditText(true, codeEdit);
		
		setOnClick(R.id.act_login_btn_ok);
		setOnClick(getCodeButton);
	}
	
	Timer countdownTimer;
	boolean counting;
	int countdown;
	private void startCountdown(){
		// The counting flag stops a second call from starting another timer. The timer ticks once
		// a second from 60, with the first tick at once.
		if(!counting){
			counting = true;
			
			getCodeButton.setEnabled(false);
			countdown = 60;
			CountdownHandler handler = new CountdownHandler(this);
			countdownTimer = new Timer();
			countdownTimer.schedule(new CountdownTask(this, handler), 0L, 1000L);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer's thread must be cancelled or it keeps running after the activity is
		// destroyed.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.act_login_layout);
		initView();
	}

	@Override
	public void handleNetErr(Call call, Response resp, Exception e, String errMsg, boolean netWork, int tag) {
		super.handleNetErr(call, resp, e, errMsg, netWork, tag);
		// Network-level failures of the code request clear the countdown the same way server
		// errors do.
		if (tag == 1) {
			countdown = 0;
		}
	}
}
