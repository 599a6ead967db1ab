/*
 * Application subclass whose onCreate runs once per process. It sets up logging, images, HTTP,
 * notification icons and the pull-to-refresh header. It then fills the directory and device
 * fields, restores the saved login state, starts tracking the activity lifecycle, and launches the
 * background services and the push SDK. Other screens reach it through the application context and
 * read and write its public fields directly as shared state.
 */
package com.ixvivel.ec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.elvishew.xlog.LogLevel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.igexin.sdk.PushManager;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.ec.filter.AppState;
import com.ixvivel.ec.model.AppConfig;
import com.ixvivel.ec.model.data.UserInfo;
import com.ixvivel.ec.service.CheckLauncherAdsService;
import com.ixvivel.ec.service.CheckNewVersionService;
import com.ixvivel.ec.service.ExclusiveGeTuiIntentService;
import com.ixvivel.ec.service.GetCommonSettingService;
import com.ixvivel.ec.service.UpLoadClientidService;
import com.ixvivel.ec.support.proxy.HttpProxy;
import com.ixvivel.jkyimage.display.ImageDisplay;
import com.ixvivel.libs.notification.IconConfig;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.ixvivel.libs.views.jkyrefresh.DefaultRefreshHeaderCreater;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullListHeader;
import com.ixvivel.libs.views.jkyrefresh.XHTRefreshHeader;

/**
 * 全局应用：保存登录状态、当前用户、公共配置和接口地址，并在启动时初始化各个库和后台服务。
 */
public class ECApplication extends Application {

    /**
     * Read from the isLogin preference at startup; false when it was never saved.
     */
    public boolean loggedIn;
    public UserInfo userInfo;
    /** 接口地址 */
    public AppState urlConfig = new AppState();
    /** /common/config/setting 返回的公共配置 */
    public AppConfig appConfig = new AppConfig();
    public ImageDisplay imageLoader;
    /**
     * Starts from the saved message_news_number, or 0 if none is saved.
     */
    public int messageNewsNumber;
    public String uploadStatusMessage;
    public boolean mainActivityAlive;
    public boolean mainActivityStarted;
    /** 程序有界面在前台 */
    public boolean appInForeground;
    /** 主界面在前台 */
    public boolean mainInForeground;
    /** 网页发起的微信授权等待回调 */
    public boolean wechatLoginPending;
    public String phoneUuid;
    /** 文件目录（以 / 结尾） */
    public String filesDir;
    /** 缓存目录（以 / 结尾） */
    public String cacheDir;

    private HttpProxy proxy;
    /**
     * Number of activities started minus those stopped; it drives appInForeground.
     */
    private int startedActivities;

    /**
     * Created on the first call and reused after that. The cast assumes ECApplication is the
     * application class, otherwise it throws ClassCastException.
     */
    public static HttpProxy getProxy(Context context) {
        ECApplication app = (ECApplication) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxy(app);
        }
        return app.proxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.init(LogLevel.ALL, "EC", null);

        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        // Fresco gets buffer-backed memory chunks and has its native code turned off.
        // Fresco.initialize has to run before any Fresco drawee view is used.
        builder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, builder.build());
        imageLoader = ImageDisplay.getInstance(this, R.drawable.loading, R.drawable.error, R.drawable.retry);

        HttpHelper.getInstance().init(this).setAppkeyandAppsecret("APP_KEY_PLACEHOLDER", "APP_SECRET_PLACEHOLDER");
        IconConfig.INSTANCE.setIcon(R.drawable.ic_notification, R.drawable.ic_notification, R.drawable.ic_notification);
        JKYRefreshListView.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public PullListHeader createRefreshHeader(Context context) {
                return new XHTRefreshHeader(context);
            }
        });

        // The trailing slash lets callers join a file name directly, e.g. filesDir + "a.json".
        filesDir = getFilesDir().getPath() + "/";
        cacheDir = getCacheDir().getPath() + "/";
        // Read once here and kept for the life of the process.
        phoneUuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // 恢复上次的登录状态和未读消息数
        SharedPrefsHelper prefs = SharedPrefsHelper.make(this);
        loggedIn = prefs.getBooleanData("isLogin", false);
        userInfo = JSONObject.parseObject(prefs.getStringData("userinfo", ""), UserInfo.class);
        messageNewsNumber = prefs.getIntData("message_news_number", 0);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // A count is used instead of a boolean so the app stays foreground across
                // transitions. For example, A starts (1), B starts (2), A stops (1): still true.
                // Only the last stop brings the count to 0.
                appInForeground = ++startedActivities > 0;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                appInForeground = --startedActivities > 0;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Android pauses the old activity before resuming the next one, so after any
                // switch this flag reflects only the newly resumed activity. It is true only while
                // MainActivity is resumed.
                mainInForeground = activity instanceof MainActivity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                mainInForeground = false;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // All four services start on every process launch, before any screen appears.
        startService(new Intent(this, GetCommonSettingService.class));
        startService(new Intent(this, CheckLauncherAdsService.class));
        startService(new Intent(this, UpLoadClientidService.class));
        startService(new Intent(this, CheckNewVersionService.class));
        PushManager.getInstance().initialize(this);
        // The push SDK is initialized before its intent service is registered.
        PushManager.getInstance().registerPushIntentService(this, ExclusiveGeTuiIntentService.class);
    }
}
