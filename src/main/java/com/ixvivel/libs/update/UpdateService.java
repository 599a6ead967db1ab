/*
 * Downloads an update package described by the extras of the start Intent, shows its progress in a
 * custom notification, and opens the system installer when it is done. onStartCommand checks
 * storage and extras and installs at once if a file of the expected size already exists. Otherwise
 * it starts a DownloadTask on a new thread, plus a one-second Timer that refreshes the
 * notification and pauses or resumes the task as the network comes and goes. When the task calls
 * onDownFinished, the service launches the installer and clears the saved resume prefs. The
 * "jky_finishall" receiver instead saves the URL, path, name and size to prefs and pauses the
 * task. Both paths cancel the notification and stop the service.
 */
package com.ixvivel.libs.update;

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

import com.ixvivel.R;
import com.ixvivel.libs.util.NetworkUtils;
import com.ixvivel.libs.util.FileHelper;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.ixvivel.libs.util.ToastUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service implements DownFinishedListener {
    RemoteViews remoteViews;
    int iconRes = R.drawable.anim_app_download;
    PendingIntent pendingIntent;
    Notification notification;
    NotificationManager notificationManager;
    String downloadUrl;
    int apkSize;
    String savePath;
    String saveName;
    /**
     * downloadId serves as the task id, the notification id and the suffix of the "updating" pref
     * key.
     */
    int downloadId;
    private Timer timer;
    private DownloadTask downloadTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // "jky_finishall" is sent with sendBroadcast, so the receiver is registered with the context.
        registerReceiver(stopReceiver, new IntentFilter("jky_finishall"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress ticks so that the timer thread no longer touches the notification
        // after the service is gone.
        if (timer != null)
            timer.cancel();
        try {
            // Unregistering can throw if the receiver is not registered, so the exception is
            // caught and only printed.
            unregisterReceiver(stopReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownFinished() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", new File(savePath, saveName));
        } else {
            data = Uri.fromFile(new File(savePath, saveName));
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
        if (notificationManager != null)
            notificationManager.cancel(downloadId);// 关闭通知
        if (timer != null)
            timer.cancel();
        // Clearing the flag and the saved URL, path and name means the next start shows the
        // fresh-download ticker text instead of the resume text.
        SharedPrefsHelper.make(getApplicationContext()).setBooleanData("updating" + downloadId, false);
        SharedPrefsHelper.make(getApplicationContext()).setStringData("update_url", "");
        SharedPrefsHelper.make(getApplicationContext()).setStringData("update_path", "");
        SharedPrefsHelper.make(getApplicationContext()).setStringData("update_name", "");
        stopSelf();// 停掉服务自身
    }

    /**
     * 接收关闭广播
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (downloadTask != null) {
                // Saves everything needed to resume, and sets the "updating" flag that
                // onStartCommand reads to choose its ticker text.
                SharedPrefsHelper.make(getApplicationContext()).setBooleanData("updating" + downloadId, true);
                SharedPrefsHelper.make(getApplicationContext()).setStringData("update_url", downloadUrl);
                SharedPrefsHelper.make(getApplicationContext()).setStringData("update_path", savePath);
                SharedPrefsHelper.make(getApplicationContext()).setStringData("update_name", saveName);
                SharedPrefsHelper.make(getApplicationContext()).setIntData("apk_size", apkSize);
                downloadTask.pauseTask();
            }
            // The manager is nulled after cancelling, so a later onDownFinished skips its own
            // cancel.
            if (notificationManager != null) {
                notificationManager.cancel(downloadId);
                notificationManager = null;
            }
            stopSelf();
        }
    };

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each failed check shows a toast, stops the service and returns the default result
        // without starting a download.
        if (!FileHelper.isSDCardAvailable()) {
            ToastUtil.showToastShort(getApplicationContext(), "内存卡不可用");
            int onStartCommandSuper = super.onStartCommand(intent, flags, startId);
            stopSelf();
            return onStartCommandSuper;
        }
        // The system can deliver a null intent when it restarts the service.
        if (intent == null) {
            ToastUtil.showToastShort(getApplicationContext(), "下载错误");
            int onStartCommandSuper = super.onStartCommand(intent, flags, startId);
            stopSelf();
            return onStartCommandSuper;
        }
        if (intent.getExtras() == null) {
            ToastUtil.showToastShort(getApplicationContext(), "下载错误");
            int onStartCommandSuper = super.onStartCommand(intent, flags, startId);
            stopSelf();
            return onStartCommandSuper;
        }

        Bundle bundle = intent.getExtras();

        downloadUrl = bundle.getString("requestUrl");
        downloadId = bundle.getInt("downloadid");
        savePath = bundle.getString("savePath");
        saveName = bundle.getString("saveName");
        apkSize = bundle.getInt("apkSize");

        // apkSize is not checked here; getInt returns 0 when the extra is missing.
        if (downloadUrl == null || savePath == null || saveName == null) {
            ToastUtil.showToastShort(getApplicationContext(), "下载错误");
            int onStartCommandSuper = super.onStartCommand(intent, flags, startId);
            stopSelf();
            return onStartCommandSuper;
        }
        final File f = new File(savePath, saveName);
        // An existing file whose length equals apkSize is treated as already downloaded and goes
        // straight to the installer.
        if (f.exists() && apkSize == f.length()) {
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_VIEW);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", new File(savePath, saveName));
            } else {
                data = Uri.fromFile(new File(savePath, saveName));
            }
            i.setDataAndType(data, "application/vnd.android.package-archive");
            // 执行动作
            startActivity(i);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // The task reports completion to this service through onDownFinished.
        downloadTask = new DownloadTask(downloadId, downloadUrl, savePath, savePath, saveName);
        downloadTask.registerDownFinishedListener(this);
        // startTask runs on its own thread rather than the thread onStartCommand is called on.
        new Thread() {
            public void run() {
                downloadTask.startTask();
            }

            ;
        }.start();
        // 创建一个NotificationManager的引用
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 定义Notification的各种属性
        notification = new Notification();
        // 设置下载过程中，状态栏的通知图标
        notification.icon = this.iconRes;
        // 设置下载过程中，状态栏的通知内容发生变化
        notification.when = System.currentTimeMillis();
        // 状态栏显示的通知文本提示
        if (SharedPrefsHelper.make(getApplicationContext()).getBooleanData("updating" + downloadId, false))
            notification.tickerText = "继续下载新版本";
        else
            notification.tickerText = "开始下载新版本";
        // 通知必须设置contentIntent
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Request code 0 and flags 0, with an Intent that names no action or component.
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
        // 设置下拉出来以后顶部的提示view、显示的icon、文本、进度、pendingIntent(下载完成后，再次点击，进行的操作)
        // 远程加载View
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_app_download);
        // 定义文字的内容
        remoteViews.setTextViewText(R.id.notificationTitle, "下载:" + saveName);
        // The notification starts at 0% and is then redrawn by the timer every second.
        remoteViews.setTextViewText(R.id.notificationPercent, 0 + "%");
        // 为NotificationManager设置好的View
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = remoteViews;
        notification.contentIntent = pendingIntent;
        notificationManager.notify(downloadId, notification);
        // A second start command replaces any running timer instead of adding another.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        // The first run happens at once, then once every 1000 ms until the timer is cancelled.
        timer.schedule(new TimerTask() {
            int downloadSch = 0;

            @Override
            public void run() {
                // Each tick checks the network: with a connection a paused task is resumed and
                // progress is shown, and without one the task is paused.
                if (NetworkUtils.isAvailable(getApplicationContext())) {
                    if (downloadTask.getState() == DownloadTask.STATE_PAUSE) {
                        downloadTask.toBeContinue();
                    }
                    // Truncates the percentage; 25.9 shows as 25.
                    downloadSch = (int) downloadTask.getSchedule();
                    remoteViews.setTextViewText(R.id.notificationPercent, downloadSch + "%");
                    remoteViews.setProgressBar(R.id.notificationProgress, 100, downloadSch, false);
                    // The notification is re-posted with the same id, so the existing one is
                    // redrawn rather than a new one added.
                    notificationManager.notify(downloadId, notification);
                } else {
                    // While there is no connection the task is paused, and the next tick that
                    // finds a connection resumes it.
                    downloadTask.pauseTask();
                }

            }
        }, 0, 1000);
        // The download and the timer keep running after this returns.
        return super.onStartCommand(intent, flags, startId);
    }

}
