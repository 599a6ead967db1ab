/*
 * Hands content to WeChat or a browser through system intents. WeChat intents are pinned to its
 * package, and startWechat turns a missing WeChat into a toast instead of a crash.
 */
package com.ixvivel.libs.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixvivel.libs.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 通过系统分享把内容交给微信或浏览器
 */
public class ShareLauncher {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static ShareLauncher instance = new ShareLauncher();

    public static ShareLauncher getInstance() {
        return instance;
    }

    /**
     * 多张本地图片连同文字分享到微信
     */
    public void wxShare(Activity activity, ArrayList<String> localPaths, String text) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : localPaths) {
            // Each local path becomes a file URI, in the same order as the list.
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // setPackage limits resolution to WeChat, so no chooser appears. Without WeChat,
        // startActivity throws ActivityNotFoundException, which startWechat catches.
        intent.setPackage(WECHAT_PACKAGE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startWechat(activity, intent);
    }

    /**
     * 用浏览器打开链接
     */
    public void BrowserShare(Activity activity, String url) {
        // Not routed through startWechat, so a URL that no app can view throws
        // ActivityNotFoundException to the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 分享文字到微信
     */
    public void wxFirendsShare(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WECHAT_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startWechat(activity, intent);
    }

    private void startWechat(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastShort(activity, "您未安装微信客户端，无法进行分享");
        }
    }
}
