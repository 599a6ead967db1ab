/*
 * Downloads an update package in the background and hands it to the system installer.
 * onStartCommand checks the start extras. If a complete file is already on disk it installs it at
 * once; otherwise it starts a DownloadTask on its own thread. A one-second Timer polls that task
 * to keep a progress notification current. The task calls onDownFinished when done, while a
 * jky_finishall broadcast pauses the task and saves its parameters to shared preferences before
 * the service stops. The timer field doubles as the flag for a running download, and both ending
 * paths clear it.
 */
package com.ixvivel.ec.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.ixvivel.ec.R;
import com.ixvivel.libs.update.DownFinishedListener;
import com.ixvivel.libs.update.DownloadTask;
import com.ixvivel.libs.util.FileHelper;
import com.ixvivel.libs.util.NetworkUtils;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.ixvivel.libs.util.ToastUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service implements DownFinishedListener {

	/**
	 * Start parameters copied from the intent extras. onDownFinished and finishReceiver read them
	 * later, so they must stay set for the whole download.
	 */
	String requestUrl;
	int downloadId;// 下载id
	String savePath;
	String saveName;
	int apkSize;

	NotificationManager notificationManager;
	Notification notification;
	PendingIntent pendingIntent;
	RemoteViews remoteViews;
	int notificationIcon = R.anim.anim_app_download;

	/**
	 * Non-null only while a download runs. onStartCommand uses it to ignore repeated starts, and
	 * the progress tick checks it under the service lock before posting.
	 */
	private Timer timer;
	private DownloadTask downloadTask;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is driven only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver stays registered for the life of the service, so onDestroy has to
		// unregister it.
		registerReceiver(finishReceiver, new IntentFilter("jky_finishall"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws for a receiver that is not registered, so the call is guarded
		// to keep onDestroy from failing.
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void onDownFinished() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri;
		File file = new File(savePath, saveName);
		// From Android 7.0 a file URI may not be handed to another app, so the package's
		// FileProvider authority supplies a content URI, and the read grant lets the installer
		// open it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//适配安卓7.0
			uri = FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
		// The timer goes before the notification, so no progress tick brings it back.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (notificationManager != null)
			notificationManager.cancel(downloadId);

		// Clears the resume record that finishReceiver writes, so the next start of this download
		// is announced as a new one.
		SharedPrefsHelper.make(getApplicationContext()).setBooleanData("updating" + downloadId, false);
		SharedPrefsHelper.make(getApplicationContext()).setStringData("update_url", "");
		SharedPrefsHelper.make(getApplicationContext()).setStringData("update_path", "");
		SharedPrefsHelper.make(getApplicationContext()).setStringData("update_name", "");
		stopSelf();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// While a download runs (its timer is set), another start leaves it to finish alone.
		if (timer != null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// Each failed check below shows a toast and stops the service without setting timer, so a
		// later start can try again.
		if (!FileHelper.isSDCardAvailable()) {
			ToastUtil.showToastShort(getApplicationContext(), "内存卡不可用");
			int ret = super.onStartCommand(intent, flags, startId);
			stopSelf();
			return ret;
		}
		if (intent == null) {
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			int ret = super.onStartCommand(intent, flags, startId);
			stopSelf();
			return ret;
		}
		if (intent.getExtras() == null) {
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			int ret = super.onStartCommand(intent, flags, startId);
			stopSelf();
			return ret;
		}
		Bundle bundle = intent.getExtras();
		requestUrl = bundle.getString("requestUrl");
		// getInt yields 0 when the extra is absent, so a caller that sends no downloadid gets
		// notification id 0 and the preference key updating0.
		downloadId = bundle.getInt("downloadid");
		savePath = bundle.getString("savePath");
		saveName = bundle.getString("saveName");
		apkSize = bundle.getInt("apkSize");
		if (requestUrl == null || savePath == null || saveName == null) {
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			int ret = super.onStartCommand(intent, flags, startId);
			stopSelf();
			return ret;
		}
		File file = new File(savePath, saveName);
		// The check compares against the file's byte length: an apkSize of 5242880 matches only a
		// file of exactly 5242880 bytes. On a match the installer opens at once and nothing is
		// downloaded.
		if (file.exists() && apkSize == file.length()) {
			Intent mIntent = new Intent();
			mIntent.setAction(Intent.ACTION_VIEW);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			File apkfile = new File(savePath, saveName);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//适配安卓7.0
				uri = FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".fileprovider", apkfile);
				mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else
				uri = Uri.fromFile(apkfile);
			mIntent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(mIntent);
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		// The listener is registered before the worker thread below calls startTask, so the finish
		// callback cannot be missed.
		downloadTask = new DownloadTask(downloadId, requestUrl, savePath, savePath, saveName);
		downloadTask.registerDownFinishedListener(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = notificationIcon;
		notification.when = System.currentTimeMillis();
		// A true updating flag, left by finishReceiver, makes the ticker announce a resumed
		// download rather than a new one.
		notification.tickerText = SharedPrefsHelper.make(getApplicationContext())
				.getBooleanData("updating" + downloadId, false) ? "继续下载新版本" : "开始下载新版本";
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent messageIntent = new Intent();
		pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, messageIntent, 0);
		remoteViews = new RemoteViews(getPackageName(), R.layout.notification_app_download);
		// 设置通知缓冲动画的标题
		remoteViews.setTextViewText(R.id.notificationTitle, "下载:" + saveName);
		// 设置通知缓冲的进度
		remoteViews.setTextViewText(R.id.notificationPercent, "0%");
		remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);

		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(downloadId, notification);
		// Ticks start at once and repeat every 1000 ms on the Timer's own thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Without a network the task is paused and the tick ends. The first connected tick
				// afterwards resumes it.
				if (!NetworkUtils.isConnected(getApplicationContext())) {
					downloadTask.pauseTask();
					return;
				} else {
					if (downloadTask.getState() == DownloadTask.STATE_PAUSE) {
						downloadTask.toBeContinue();
					}
					// The progress bar's maximum is 100, so getSchedule is truncated to a whole
					// percent: 42.7 is shown as 42%.
					int schedule = (int) downloadTask.getSchedule();
					remoteViews.setTextViewText(R.id.notificationPercent, schedule + "%");
					remoteViews.setProgressBar(R.id.notificationProgress, 100, schedule, false);
					synchronized (UpdateService.this) { // not after the download has finished
						if (timer != null) notificationManager.notify(downloadId, notification);
					}
				}
			}
		}, 0, 1000);
		// startTask runs on its own thread, so the download does not block the thread that calls
		// onStartCommand.
		new Thread() {
			public void run() {
				downloadTask.startTask();
			};
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handles the jky_finishall broadcast. It stops polling and, if a task exists, saves the url,
	 * path, name, size and a true updating flag so a later start can resume. It then pauses the
	 * task and removes the notification before stopping.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (downloadTask != null) {
				SharedPrefsHelper.make(getApplicationContext()).setBooleanData("updating" + downloadId, true);
				SharedPrefsHelper.make(getApplicationContext()).setStringData("update_url", requestUrl);
				SharedPrefsHelper.make(getApplicationContext()).setStringData("update_path", savePath);
				SharedPrefsHelper.make(getApplicationContext()).setStringData("update_name", saveName);
				SharedPrefsHelper.make(getApplicationContext()).setIntData("apk_size", apkSize);
				downloadTask.pauseTask();
			}
			if (notificationManager != null) {
				notificationManager.cancel(downloadId);
				// Set to null so that onDownFinished, if it still fires, skips cancelling the
				// notification.
				notificationManager = null;
			}
			stopSelf();
		};
	};
}
