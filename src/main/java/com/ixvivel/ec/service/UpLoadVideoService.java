/*
 * Uploads local video files to object storage in multiple parts, after fetching temporary
 * credentials from the server. Start and pause intents carry an UploadTask. Until credentials and
 * the uploader exist, the intent is parked in pendingIntent and a credentials request (id 1) is
 * sent. Its reply builds the client in initOSS, which then replays the parked intent. A finished
 * upload is marked done in the task store and reported through saveVideoUrl (id 0), whose reply
 * stores the returned link on that task. Status codes kept in the store are 1 uploading, 2
 * waiting, 3 failed and 4 done. Each change is broadcast for the UI.
 */
package com.ixvivel.ec.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.cache.callback.ResponseCallback;
import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.cache.model.ApiResponse;
import com.ixvivel.ec.ECApplication;
import com.ixvivel.ec.model.upload.OssCredentials;
import com.ixvivel.ec.model.upload.UploadTask;
import com.ixvivel.ec.support.upload.MultiPartUploader;
import com.ixvivel.ec.support.upload.ProgressCallback;
import com.ixvivel.ec.support.upload.UploadCallback;
import com.ixvivel.ec.support.upload.UploadHandler;
import com.ixvivel.ec.support.upload.UploadRequest;
import com.ixvivel.ec.support.upload.UploadResult;
import com.ixvivel.ec.support.upload.UploadTaskHandle;
import com.ixvivel.ec.support.upload.UploadTaskDao;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.ixvivel.libs.util.ToastUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpLoadVideoService extends Service implements ResponseListener {
	/**
	 * Keyed by local file path; an entry exists only while that upload runs and is removed on
	 * pause, failure or success.
	 */
	Map<String, UploadTaskHandle> uploadTasks = new LinkedHashMap<>();
	/**
	 * Null until initOSS runs and reset to null after any upload failure, so the next start
	 * fetches fresh credentials.
	 */
	private MultiPartUploader multiPartUploader;
	private OSS ossClient;
	private OssCredentials stsConfig;
	/**STS信息下载完成前暂存的任务*/
	private Intent pendingIntent;
	private ECApplication app;
	/**
	 * Any broadcast with action "jky_finishall" ends the service, and onDestroy then pauses every
	 * running upload.
	 */
	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};
	private UploadHandler handler;
	/**
	 * Shared by all uploads, so the one-second progress throttle applies across files, not per
	 * file.
	 */
	private long lastProgressTime;
	/**
	 * The object path last sent to the save-URL endpoint, reused by handleNetErr when it resends
	 * that request.
	 */
	private String videoPath;
	private String videoId;
	/**
	 * Counts credentials and save-URL resends after network errors. It is only ever incremented,
	 * so the limit covers the whole service lifetime.
	 */
	private int retryCount;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.e("TAG", "onCreate--------");

		// Bound to the main looper and handed to every upload and progress callback this service
		// creates.
		handler = new UploadHandler(Looper.getMainLooper());
		app = (ECApplication) getApplication();
		registerReceiver(stopReceiver, new IntentFilter("jky_finishall"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.e("TAG", "onStartCommand--------");

		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// Only one intent can wait; a second start before credentials arrive replaces the first
		// and sends another credentials request.
		if (multiPartUploader == null || stsConfig == null){
			pendingIntent = intent;
			requestStsToken();
		}else{
			handleUploadAction(intent);
		}
		// The default return keeps the service sticky, which is why onStartCommand must tolerate a
		// null intent.
		return super.onStartCommand(intent, flags, startId);
	}

	/**请求STS*/
	private void requestStsToken() {
		HttpHelper.postCustomFixedParams("https://www.video.example/api/ucenter/upvideo_sts", HttpHelper.customSignRequestParamsEC(new HttpParams()), 1, this);
	}
	
	/**处理开始和暂停上传的任务*/
	private void handleUploadAction(Intent intent) {
		if ("action_start".equals(intent.getAction())) {
			Log.e("upload", "开始 start");

			UploadTask bean = (UploadTask) intent.getSerializableExtra("UploadManagerBean");
			// A second start for a file that is already uploading is ignored.
			if (uploadTasks.containsKey(bean.getFliePath())) {
				return;
			}
			if (multiPartUploader==null)
				return;
			// The object key is the credentials directory plus the file name, e.g. dir "video/"
			// and name "a.mp4" give "video/a.mp4".
			UploadTaskHandle task = multiPartUploader.asyncMultiPartUpload(stsConfig.getDir() + bean.getFlieName(), bean.getFliePath(), getMultiPartCallback().addCallback(new Runnable() {
				@Override
				public void run() {

				}
			}), new ProgressCallbackFactory<UploadRequest>().get());
			uploadTasks.put(bean.getFliePath(), task);

			// The task as received in the intent is written back, whatever status the sender set
			// on it.
			UploadTaskDao.getInstance(getApplicationContext()).updateUploadTask(bean);
			Log.e("upload", "开始 :" + bean.getId());
		} else if ("action_pause".equals(intent.getAction())) {
			UploadTask bean = (UploadTask) intent.getSerializableExtra("UploadManagerBean");
			// Pausing drops the handle, so a later start for the same path begins a new multipart
			// upload.
			UploadTaskHandle task = uploadTasks.get(bean.getFliePath());
			if (task != null) {
				task.pause();
				uploadTasks.remove(bean.getFliePath());
				Log.e("upload", "停止" + bean.getId());

			}
			UploadTaskDao.getInstance(getApplicationContext()).updateUploadTask(bean);
		}
		// Runs after either action so the status text reflects the stored counts.
		updateStatusText();
	}

	/**回调通知服务器，视频转载完成*/
	private void saveVideoUrl(final String video_id, final String url) {
		// ResponseCallback with id 0 routes the reply to this service's onSuccess and handleNetErr
		// as a save-URL request.
		HttpParams requestParams = new HttpParams();
		requestParams.put("id",video_id);
		requestParams.put("video_url",url);
		// Each reply first sets videoId and videoPath back to its own video, since a later upload
		// may have replaced them meanwhile.
		HttpHelper.post("https://www.video.example/api/ucenter/video_save_url").params(HttpHelper.customSignRequestParamsEC(requestParams)).execute(new ResponseCallback(0, this) {
			@Override
			public void onSuccess(String response, Call call, Response rawResponse) {
				videoId = video_id;
				super.onSuccess(response, call, rawResponse);
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				videoId = video_id;
				// Restoring videoPath as well lets the resend in handleNetErr carry this call's
				// URL rather than a newer one.
				videoPath = url;
				super.onError(call, response, e);
			}
		});
	}


	private void updateStatusText(){
		// The message favours uploading over waiting over failed, e.g. 1 uploading and 3 failed
		// gives the uploading text; status 4 tasks are not counted.
		String uploadStatusMessage = null;
		List<UploadTask> uploadTaskList = UploadTaskDao.getInstance(getApplicationContext()).selectAllUploadTasks(app.userInfo.getUid());
		int uploadingCount = 0;
		int uploadWaitCount = 0;
		int uploadFailedCount = 0;
		if (uploadTaskList != null && uploadTaskList.size() > 0) {
			for (UploadTask uploadTask : uploadTaskList) {
				if (uploadTask.getUploadStatus() == 2) {
					uploadWaitCount++;
				} else if (uploadTask.getUploadStatus() == 3) {
					uploadFailedCount++;
				} else if (uploadTask.getUploadStatus() == 1) {
					uploadingCount++;
				}
			}
		} else
			app.uploadStatusMessage = null;

		if (uploadingCount > 0)
			uploadStatusMessage = "有" + String.valueOf(uploadingCount) + "个视频正在上传...";
		else if (uploadWaitCount > 0)
			uploadStatusMessage = "有" + String.valueOf(uploadWaitCount) + "个视频等待上传...";
		else if (uploadFailedCount > 0)
			uploadStatusMessage = "有" + String.valueOf(uploadFailedCount) + "个视频上传失败...";
		app.uploadStatusMessage = uploadStatusMessage;
		// Receivers read the new text from app.uploadStatusMessage, which is null when nothing is
		// pending.
		sendBroadcast(new Intent("com.ixvivel.xhtupload_video_status_changed"));
	}
	
	@Override
	public boolean disableListener() {
		return false;
	}

	/**
	 * A fresh callback is built for each upload so failure and success handling can look up that
	 * upload's own record.
	 */
	public UploadCallback<UploadRequest, UploadResult> getMultiPartCallback() {
		return new UploadCallback<UploadRequest, UploadResult>(handler) {

			@Override
			public void onFailure(UploadRequest request, ClientException clientException, ServiceException serviceException) {
				// The task record is found by the current user id and the request's local file
				// path.
				final UploadTask uploadTask = UploadTaskDao.getInstance(getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), request.getLocalFile());
				uploadTask.setUploadStatus(3);
				UploadTaskDao.getInstance(getApplicationContext()).updateUploadTask(uploadTask);
				Intent intent = new Intent("com.ixvivel.xhtUPLOAD_VIDEO_ERR");
				sendBroadcast(intent);
				UploadTaskHandle task = uploadTasks.get(uploadTask.getFliePath());
				uploadTasks.remove(uploadTask.getFliePath());
				if (task != null) {
					task.pause();
				}
				/**上传失败时置空*/
				multiPartUploader = null;
                updateStatusText();
				// A service error code overrides the client-side message when both exceptions are
				// present.
				String errMsg ="";
				if(clientException != null){
					clientException.printStackTrace();
					// A client error is reported as a missing file if the path is gone, otherwise
					// as a local network problem.
					if(!new File(uploadTask.getFliePath()).exists()){
						errMsg = "视频文件丢失";
					} else {
						errMsg="本地网络异常";
					}
				}
				if (serviceException != null){
					errMsg = serviceException.getErrorCode();
				}
				final String finalErrorMessage = new String(errMsg);
				addCallback(null,new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToastLong(UpLoadVideoService.this,"上传失败：" + finalErrorMessage);
						LogUtil.e("upload","上传异常" + finalErrorMessage);
					}
				});
				super.onFailure(request, clientException, serviceException);
			}

			@Override
			public void onSuccess(UploadRequest request, UploadResult result) {
				LogUtil.d("PutObject", "UploadSuccess");
				LogUtil.d("ETag", result.getETag());
				LogUtil.d("RequestId", result.getRequestId());
				final String filePath = request.getLocalFile();
				addCallback(new Runnable() {
					@Override
					public void run() {
						// The record is re-read by path to get the server video id and file name
						// for the save-URL call.
						final UploadTask uploadTask = UploadTaskDao.getInstance(getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), filePath);
						videoId = uploadTask.getId();
						// Rebuilds the same object key that handleUploadAction uploaded to.
						videoPath = stsConfig.getDir() + uploadTask.getFlieName();
						// The save-URL request goes out before the task is marked done; its reply
						// later fills in the details link.
						saveVideoUrl(uploadTask.getId(), videoPath);
						uploadTask.setUploadStatus(4);
						uploadTask.setPercent(100);
						UploadTaskDao.getInstance(getApplicationContext()).updateUploadTask(uploadTask);
						Intent intent = new Intent("com.ixvivel.xhtUPLOAD_VIDEO_SUCCESS");
						intent.putExtra("path", uploadTask.getFliePath());
						sendBroadcast(intent);
						uploadTasks.remove(uploadTask.getFliePath());
						updateStatusText();
					}
				}, null);
				super.onSuccess(request, result);
			}
		};
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception exception, int id) {
		// Because the check is <= 5, there can be up to six resends (retryCount 0 through 5). A
		// failed credentials request (id 1) is sent again, a failed save-URL request likewise.
		if (retryCount <= 5){
			retryCount++;
			if (id == 1) {
				requestStsToken();
			} else {
				saveVideoUrl(videoId,videoPath);
			}
		}
	}

	@Override
	public void onCacheError(Call call, Exception exception, int id) {

	}

	@Override
	public void onBefore(com.lzy.okgo.request.BaseRequest request, int id) {

	}

	@Override
	public void onAfter(String response, Exception exception, int id) {

	}

	@Override
	public void onCacheSuccess(String response, Call call, int id) {

	}

	@Override
	public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {

	}

	private class ProgressCallbackFactory<T> {

		public ProgressCallbackFactory() {
		}

		public ProgressCallback<T> get() {
			return new ProgressCallback<T>(handler) {
				@Override
				public void onProgress(T request, long currentSize, long totalSize) {
					// Multiplying before dividing keeps precision, e.g. 512 of 2048 bytes gives
					// 51200 / 2048 = 25.
					final int percent = (int) (currentSize * 100 / totalSize);
					final String path = ((UploadRequest) request).getLocalFile();
					addCallback(new Runnable() {
						@Override
						public void run() {
							if (System.currentTimeMillis() - lastProgressTime > 1000) {
								lastProgressTime = System.currentTimeMillis();
								/**上传进度，最多每秒广播一次*/
								Intent intent = new Intent("com.ixvivel.xhtUPLOAD_VIDEO_PROGRESS");
								intent.putExtra("path", path);
								intent.putExtra("percent", percent);
								sendBroadcast(intent);
								LogUtil.d(path + "进度: " + String.valueOf(percent) + "%");
							}
						}
					});
					super.onProgress(request, currentSize, totalSize);
				}
			};
		}
	}

	/**初始化OSS*/
	public void initOSS() {
		// Must run only after stsConfig is set from the credentials reply.
		OSSStsTokenCredentialProvider oauth = new OSSStsTokenCredentialProvider(stsConfig.getAccessKeyId(), stsConfig.getAccessKeySecret(), stsConfig.getSecurityToken());
		ClientConfiguration conf = new ClientConfiguration();
		// 连接超时15秒
		conf.setConnectionTimeout(15 * 1000);
		// socket超时15秒
		conf.setSocketTimeout(15 * 1000);
		// 最大并发请求数1个
		conf.setMaxConcurrentRequest(1);
		// 失败后最大重试次数2次
		conf.setMaxErrorRetry(2);
		ossClient = new OSSClient(getApplicationContext(), stsConfig.getHost(), oauth, conf);
		// Stored before the replay so handleUploadAction no longer returns early for a null
		// uploader.
		multiPartUploader = new MultiPartUploader(ossClient, stsConfig.getBucket());
		/**在此处添加回调地址，可实现服务器回调功能*/
		multiPartUploader.setCallbackAddress(stsConfig.getCallback_url());
		// Replays the intent parked in onStartCommand; the field is not cleared afterwards.
		handleUploadAction(pendingIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every running upload is paused and stored as status 2, so the UI counts it as waiting
		// rather than uploading.
		for (Map.Entry<String, UploadTaskHandle> entry : uploadTasks.entrySet()) {
			UploadTaskHandle taskHandle = entry.getValue();
			String key = entry.getKey();
			taskHandle.pause();
			UploadTask bean = UploadTaskDao.getInstance(getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), key);
			bean.setUploadStatus(2);
			UploadTaskDao.getInstance(getApplicationContext()).updateUploadTask(bean);
		}
		if (stopReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, hence the catch.
			try {
				unregisterReceiver(stopReceiver);
			} catch (IllegalArgumentException ignored) {
				// 接收器未注册
			}
		}
	}

	/**
	 * The request id selects the handler: 1 is the credentials reply, 0 the save-URL reply; an
	 * unparseable body is dropped.
	 */
	@Override
	public void onSuccess(String response, int id) {
		LogUtil.e("TAG", response);
		ApiResponse ar;
		try {
			ar = JSONObject.parseObject(response,ApiResponse.class);
		}catch (JSONException exception){
			return;
		}
		switch (id){
			case 1:
				if (ar.getCode() == 200){
					try {
						// The raw credentials JSON is also cached in preferences under
						// "oss_ststoken". Any exception from parsing or from initOSS is swallowed,
						// leaving the parked intent unsent.
						SharedPrefsHelper.make(getApplicationContext()).setStringData("oss_ststoken", ar.getData());
						stsConfig = JSONObject.parseObject(ar.getData(),OssCredentials.class);
						initOSS();
					}catch (Exception exception){

					}
				}
				break;
			case 0:
				LogUtil.d("upload",ar.getData());
				if (ar.getCode() == 200) {
					LogUtil.e("upload", "上传回调成功");
					try {
						// The details link is read from the "link_url" field of the reply's data
						// object.
						String data = JSONObject.parseObject(ar.getData()).getString("link_url");
						// The reply's callback has set videoId to the video this request saved, so
						// the link is stored on that record.
						UploadTask bean = UploadTaskDao.getInstance(app).selectUploadTaskForVideoId(videoId);
						bean.setDetailsUrl(data);
						UploadTaskDao.getInstance(app).updateUploadTask(bean);
						final Intent intent = new Intent("com.ixvivel.xhtUPLOAD_VIDEO_STATUS_UPDATE_SUCCESS");
						intent.putExtra("path", bean.getFliePath());
						sendBroadcast(intent);
					}catch (JSONException exception){

					}
				}else {
					// A non-200 save-URL reply shows the server message and is not resent.
					ToastUtil.showToastShort(app,ar.getMsg());
					LogUtil.e("upload", "上传回调未知错误:" + ar.getCode() + ar.getMsg());
				}
				break;
		}

	}
}
