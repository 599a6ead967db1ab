/*
 * Loads the shared app configuration. On each start it restores the last saved JSON from shared
 * preferences into application.appConfig, then requests fresh settings. On a 200 response it
 * replaces appConfig and saves the new data for the next start. application is assigned in
 * onStartCommand before the request is sent, and the callback relies on that. The service stops
 * itself from onAfter.
 */
package com.ixvivel.ec.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.cache.model.ApiResponse;
import com.ixvivel.ec.ECApplication;
import com.ixvivel.ec.filter.AppState;
import com.ixvivel.ec.model.AppConfig;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.ixvivel.libs.util.VersionUtils;

public class GetCommonSettingService extends Service {
	private ECApplication application;
	//服务器返回数据成功后保存到本地

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.logError("开启获取公共配置服务");
		application = (ECApplication) getApplication();
		SharedPrefsHelper sph= SharedPrefsHelper.make(getApplicationContext());
		// When nothing has been saved yet, appConfig keeps its current value until the server
		// answers.
		String setting = sph.getStringData("common_setting_datas", "");
		if(!TextUtils.isEmpty(setting)) {
			application.appConfig = JSONObject.parseObject(setting , AppConfig.class);
			// urlConfig is created only when missing, so an existing instance is kept.
			if(null == application.urlConfig)application.urlConfig = new AppState();
		}
		// The request goes out on every start command, even when a cached copy was just restored.
		sendCommonSettingRequest();
		return super.onStartCommand(intent, flags, startId);
	}


	/**开始请求公共配置
	 */
	private void sendCommonSettingRequest() {
		com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
		params.put("app", "xht");
		// fv carries the installed version code as a string.
		params.put("fv", VersionUtils.getCurrentVersionCode(getApplicationContext()) + "");

		com.lzy.okgo.model.HttpParams requestParams = HttpHelper.customSignRequestParamsEC(params);
		String url = "https://api.mall.example/common/config/setting";

		HttpHelper.postCustomFixedParams(url, requestParams, 0, callback);

	}

	private final ResponseListener callback = new ResponseListener() {

		@Override
		public boolean disableListener() {
			return false;
		}

		@Override
		public void onBefore(BaseRequest request, int id) {

		}

		@Override
		public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {

		}

		@Override
		public void onCacheSuccess(String js, Call call, int id) {

		}

		@Override
		public void onCacheError(Call call, Exception e, int id) {
		}

		@Override
		public void handleNetErr(Call call, Response response, Exception e,
								 int id) {
			LogUtil.logError("http", "获取公共配置网络加载错误");
		}

		@Override
		public void onAfter(String js, Exception ex, int id) {
			// Stopping happens here, so the non-200 return and handleNetErr do not stop the
			// service themselves.
			stopSelf();
		}

		@Override
		public void onSuccess(String json, int id) {
			LogUtil.logJson("http", json);
			ApiResponse response;
			try {
				response = JSONObject.parseObject(json, ApiResponse.class);
				if (response.getCode() != 200) {
					return;
				}
				// appConfig is replaced before the data is saved; if parsing throws, the copy
				// saved by the previous run stays untouched.
				application.appConfig = JSONObject.parseObject(response.getData(), AppConfig.class);
				SharedPrefsHelper sph = SharedPrefsHelper.make(getApplicationContext());
				// This raw string is what onStartCommand parses on the next start.
				sph.setStringData("common_setting_datas", response.getData());
				if (null == application.urlConfig) application.urlConfig = new AppState();

			} catch (Exception e) {
				e.printStackTrace();
				stopSelf();
			}
		}
	};
}
