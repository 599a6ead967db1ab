/*
 * Fetches the launcher ad for this screen size, caches its fields in shared preferences, downloads
 * its image when no local copy exists, then stops itself. onCreate sends the request through
 * loadStartupPage. callback.onSuccess either clears or stores the ad fields. When the image URL
 * has no existing local file, downloadImage saves it under filesDir plus "loadingImg/" and records
 * its path. The network error handler, the success handler and the download callbacks each end by
 * calling stopSelf, so one instance performs one check.
 */
package com.ixvivel.ec.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.cache.model.ApiResponse;
import com.ixvivel.ec.ECApplication;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.ScreenResolution;
import com.ixvivel.libs.util.SharedPrefsHelper;

import java.io.File;

public class CheckLauncherAdsService extends Service {
	private final String TAG = "CheckLauncherAdsService";
	private ECApplication application;
	/**
	 * Set by downloadImage just before the download starts; imageName is also the target file name
	 * given to the FileCallback.
	 */
	private String imageName, imagePath;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.logError("check ad service create...");
		// The request is sent from onCreate, so a later startService on an instance that is still
		// running does not repeat it.
		loadStartupPage();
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
			CheckLauncherAdsService.this.stopSelf();
		}

		@Override
		public void onAfter(String js, Exception e, int id) {
		}

		@Override
		public void onSuccess(String js, int id) {
			LogUtil.logInfo(TAG, "json = " + js);
			try {
				ApiResponse response = JSONObject.parseObject(js, ApiResponse.class);
				if (response.getCode() == 200) {
					SharedPrefsHelper sph = SharedPrefsHelper.make(getApplicationContext());
					// Empty data clears the stored name, link and image and resets the end time,
					// so readers of these keys find no ad; launcher_ad_last keeps its previous
					// value.
					if (TextUtils.isEmpty(response.getData())) {
						sph.setStringData("launcher_ad_name", "");
						sph.setStringData("launcher_ad_url", "");
						sph.setStringData("launcher_ad_img", "");
						sph.setLongData("launcher_ad_end", 0);
					} else {
						JSONObject jo = JSONObject.parseObject(response.getData());
						sph.setStringData("launcher_ad_name", jo.getString("name"));
						sph.setStringData("launcher_ad_url", jo.getString("link"));
						String img = jo.getString("pic");
						sph.setStringData("launcher_ad_img" ,  img);
						sph.setIntData("launcher_ad_last", jo.getIntValue("last"));
						if (!TextUtils.isEmpty(img)) {
							File imgFile = null;
							try {
								// The cached path is keyed by the image URL itself, so a new URL
								// misses the cache and triggers a fresh download.
								imgFile = new File(sph.getStringData("launcher_ad_imgpath_" + img, ""));
							} catch (Exception e) {

							}
							if (null == imgFile || !imgFile.exists()) {
								downloadImage(img);
								// Returns without stopping, because the download callbacks call
								// stopSelf once the image finishes or fails.
								return;
							}
						}
					}
				}
				// Reached on a non-200 code, on empty data, when the ad has no image, or when its
				// image is already on disk.
				CheckLauncherAdsService.this.stopSelf();
			} catch (Exception e) {
				e.printStackTrace();
				CheckLauncherAdsService.this.stopSelf();
			}
		}
	};

	/**加载欢迎页
	 */
	private void loadStartupPage() {
		//先去服务器获取欢迎页返回地址
		application = (ECApplication) getApplication();
		com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
		String ratio = getScreenType();//获取页面屏幕比例
		params.put("ratio", ratio);

		com.lzy.okgo.model.HttpParams requestParams = HttpHelper.customSignRequestParamsEC(params);

		HttpHelper.postCustomFixedParams(application.urlConfig.getStartupPage(), requestParams, 0, callback);
	}

	private void downloadImage(final String imgUrl) {
		LogUtil.logError("index download image url = " + imgUrl);
		// The name is the part after the last slash, so "x/ad.png" gives "ad.png". When there is
		// no slash, or the only slash is at index 0, the name is a millisecond timestamp plus
		// ".jpg".
		int i = imgUrl.lastIndexOf("/");
		imageName = (System.currentTimeMillis() + ".jpg");
		if (i > 0) {
			imageName = imgUrl.substring(i + 1);
		}
		imagePath = application.filesDir + "loadingImg/" + imageName;
		// The path is recorded before the download starts; onError replaces it with null so a
		// failed file is not taken as cached on the next check.
		SharedPrefsHelper.make(getApplicationContext()).setStringData("launcher_ad_imgpath_" + imgUrl, imagePath);
		HttpHelper.download(imgUrl, null, new FileCallback(application.filesDir + "loadingImg/", imageName) {

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				SharedPrefsHelper.make(getApplicationContext()).setStringData("launcher_ad_imgpath_" + imgUrl, null);
				CheckLauncherAdsService.this.stopSelf();
			}

			@Override
			public void onSuccess(File file, Call call, Response response) {
				CheckLauncherAdsService.this.stopSelf();
			}

		});
	}

	private String getScreenType() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();
		LogUtil.logInfo("width = " + width);
		LogUtil.logInfo("height = " + height);

		// Type numbers are grouped into four ratio strings. For example, type 7 yields "720_1280",
		// and any unlisted type, such as 11, falls to the same default.
		int type = ScreenResolution.getScreenWHType(width, height);
		//按屏幕尺寸类型编号归为四档
		switch (type) {
			case 0:
			case 1:
			case 6:

				return "320_480";
			case 2:
			case 3:
			case 4:

				return "480_800";
			case 5:
			case 7:
			case 8:

				return "720_1280";
			case 9:
			case 10:

				return "1080_1920";
			default:
				return "720_1280";
		}
	}
}
