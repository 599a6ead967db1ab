/*
 * Asks the server for the newest app version and opens UpdateDialogActivity when the installed
 * version name sorts earlier, unless UpdateService is already running. onCreate calls
 * checkVersion, which posts signed app and device parameters. callback.onSuccess parses the
 * ApiResponse, then parses its data into versionInfo, compares the dotted version names and stops
 * the service. Parse failures, non-200 codes, missing versions and network errors stop the service
 * early.
 */
package com.ixvivel.ec.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.cache.model.ApiResponse;
import com.ixvivel.ec.model.VersionInfo;
import com.ixvivel.ec.ui.UpdateDialogActivity;
import com.ixvivel.libs.util.DeviceInfo;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.VersionUtils;

/**
 * 检查版本更新
 */
public class CheckNewVersionService extends Service {
	private final String TAG = "CheckNewVersionService";
	/**
	 * Filled in onSuccess and passed whole to the dialog activity as the "version" extra.
	 */
	private VersionInfo versionInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		checkVersion();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private ResponseListener callback = new ResponseListener() {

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
			CheckNewVersionService.this.stopSelf();
		}

		@Override
		public void onAfter(String js, Exception ex, int id) {
		}

		@Override
		public void onSuccess(String json, int id) {

			LogUtil.logInfo("CheckNewVersionService", "check version json = " + json);
			ApiResponse response;
			try {
				// A body that fastjson cannot parse stops the service before any field is read.
				response = JSONObject.parseObject(json, ApiResponse.class);
			} catch (JSONException e) {
				CheckNewVersionService.this.stopSelf();
				return;
			}
			try {
				if (response.getCode() != 200) {
					CheckNewVersionService.this.stopSelf();
					return;
				}
				// A non-200 code or an empty or unparsable data field stops the service, so
				// versionInfo and its version are non-null below.
				versionInfo = JSONObject.parseObject(
						response.getData(), VersionInfo.class);
				if (versionInfo == null || versionInfo.getVersion() == null) {
					CheckNewVersionService.this.stopSelf();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				CheckNewVersionService.this.stopSelf();
				return;
			}
			String currentVersionName = VersionUtils
					.getCurrentVersionName(getApplicationContext());
			LogUtil.logDebug(TAG,
					"current version name: " + currentVersionName);
			LogUtil.logDebug(TAG, "newest version name: "
					+ versionInfo.getVersion());
			// Dot-separated parts are compared in turn as numbers (a longer run of digits is the
			// greater), so 1.9 sorts before 1.10. The dialog is offered only when the installed name
			// sorts before the server's name; equal or greater names do nothing.
			String[] current = currentVersionName.split("\\."), newest = versionInfo.getVersion().split("\\.");
			int order = 0;
			// The loop stops at the first part that differs. For example, "2.3" against "2.3.1"
			// ends with order 0; the shorter installed name then counts as older, so the dialog is
			// offered.
			for (int i = 0; order == 0 && i < Math.min(current.length, newest.length); i++) {
				order = current[i].length() != newest[i].length() ? current[i].length() - newest[i].length() : current[i].compareTo(newest[i]);
			}
			if (order < 0 || (order == 0 && current.length < newest.length)) {
				// 应用更新代码
				boolean updateServiceRunning = false;
				// getRunningServices is given Integer.MAX_VALUE so that no entry limit cuts the
				// search short. A match on UpdateService's class name suppresses the dialog, so a
				// second update is not offered while one is running.
				ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				for (ActivityManager.RunningServiceInfo service : manager
						.getRunningServices(Integer.MAX_VALUE)) {
					if (UpdateService.class.getName().equals(service.service.getClassName())) {
						updateServiceRunning = true;
						break;
					}
				}
				if (!updateServiceRunning) {
					Intent i = new Intent(getApplicationContext(),
							UpdateDialogActivity.class);
					i.putExtra("version", versionInfo);
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
					// Service rather than from an Activity context.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}

			// Reached whether or not the dialog was shown, so the service ends after a single
			// check.
			CheckNewVersionService.this.stopSelf();
		}
	};

	private void checkVersion() {
		com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
		params.put("app", "xht");
		//设备信息
		try {
			// Each device field is turned into a string with + "". An exception from DeviceInfo is
			// swallowed, so the request still goes out with whatever parameters were already put.
			params.put("model", DeviceInfo.getInstance(this).model + "");
			params.put("osversion", DeviceInfo.getInstance(this).osVersion + "");
			params.put("sdkversion", DeviceInfo.getInstance(this).sdkVersion + "");
		} catch (Exception e) {

		}

		com.lzy.okgo.model.HttpParams requestParams = HttpHelper.customSignRequestParamsEC(params);

		String url = "https://api.mall.example/common/config/check_version";

		HttpHelper.postCustomFixedParams(url, requestParams, 0, callback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.logDebug(TAG, "stopCheckVersionService");
	}

}
