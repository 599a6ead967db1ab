/*
 * Process-wide share settings read from string resources through the application context. Only the
 * WeChat app id is cached and can be replaced at runtime; every other getter reads resources again
 * on each call.
 */
package com.ixvivel.libs.share;

import android.content.Context;
import android.os.Environment;

/**
 * 分享配置：应用名称与图标、分享图片缓存目录、QQ与微信的appid、授权scope和state（默认值在share.xml）
 */
public class ShareConfig {
    private static ShareConfig instance;
    private Context context;
    private String wxAppid;

    private ShareConfig(Context context) {
        // Keeping the application context stops the singleton from holding the first caller's
        // Activity alive.
        this.context = context.getApplicationContext();
        wxAppid = this.context.getString(R.string.share_wx_appid);
    }

    /**
     * synchronized so that concurrent first calls create one instance; the context of any later
     * call is ignored.
     */
    public static synchronized ShareConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ShareConfig(context);
        }
        return instance;
    }

    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public int getAppIcon() {
        return context.getApplicationInfo().icon;
    }

    public String getShareCachePath() {
        // The public Pictures folder plus share_cache_dir, with a trailing slash, as in
        // .../Pictures/<dir>/. The folder is not created here.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/"
                + context.getString(R.string.share_cache_dir) + "/";
    }

    public String getTencentAppId() {
        return context.getString(R.string.share_tencent_appid);
    }

    public String getTencentSCOPE() {
        return context.getString(R.string.share_tencent_scope);
    }

    public String getWXAppid() {
        return wxAppid;
    }

    /**
     * Overrides the resource value for later getWXAppid calls, in this process only.
     */
    public void setWXAppid(String wxAppid) {
        this.wxAppid = wxAppid;
    }

    public String getWXSCOPE() {
        return context.getString(R.string.share_wx_scope);
    }

    public String getWXSTATE() {
        return context.getString(R.string.share_wx_state);
    }
}
