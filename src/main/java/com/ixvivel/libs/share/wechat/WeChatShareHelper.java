/*
 * Wraps one WeChat open-SDK handle, which the constructor creates and registers with the app id
 * from ShareConfig, and uses it for install and version checks, opening WeChat, sharing links or
 * images, and starting a login. Every share and login method first checks that WeChat is
 * installed; if it is not, the method shows a toast and returns. Link shares and shares of an
 * image by URL download the picture through ImageCacheDownloader, and they only build and send the
 * request inside its callback, so the send happens after the method has returned. The scene
 * argument picks a chat when it is 0 and moments for any other value.
 */
package com.ixvivel.libs.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.share.auth.AuthCallBackListener;
import com.ixvivel.libs.share.auth.AuthCallbackManager;
import com.ixvivel.libs.share.util.ImageCacheDownloader;
import com.ixvivel.libs.util.ToastUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class WeChatShareHelper {

    /**
     * Every request and check in this class goes through this handle, so it must be created and
     * registered in the constructor before any other method runs.
     */
    private IWXAPI api;
    private Context context = null;

    public WeChatShareHelper(Context context) {
        this.context = context;
        // The same app id from ShareConfig is used both to create the handle and to register it
        // with WeChat.
        api = WXAPIFactory.createWXAPI(this.context, ShareConfig.getInstance(context).getWXAppid(), false);
        api.registerApp(ShareConfig.getInstance(context).getWXAppid());
    }

    /**
     * 唯一标识
     *
     * @param type
     */
    public String buildTransaction(final String type) {
        // Makes a transaction id by appending the current millisecond time to type; if the clock
        // reads 1234, "img" gives "img1234" and null gives "1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 是否安装微信APP
     *
     * @return true 安装   false 未安装
     */
    public boolean isInstall() {
        return api.isWXAppInstalled();
    }

    /**
     * 启动微信APP
     */
    public void startWeixin() {
        api.openWXApp();
    }

    /**
     * 微信朋友圈状态
     * 此处判断api是否支持朋友圈分享
     *
     * @return true  支持   false 不支持
     */
    public boolean supportWXFriend() {
        // Only asks for the supported API level once supportWXShare has confirmed that WeChat is
        // installed and meets the minimum level; every other case returns false.
        if (supportWXShare()) {
            int wxSdkVersion = api.getWXAppSupportAPI();
            // The supported level must reach this fixed threshold, which is higher than the plain
            // share check.
            if (wxSdkVersion >= 553779201) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * 判断微信状态
     *
     * @return true  支持   false 不支持
     */
    public boolean supportWXShare() {
        // Both conditions must hold: WeChat is installed, and its supported API is at least the
        // SDK's MIN_SDK_INT. The level is read before the install check, but the result depends on
        // both.
        boolean b = api.getWXAppSupportAPI() >= Build.MIN_SDK_INT;
        if (!isInstall()) {
            return false;
        }
        if (!b) {
            return false;
        }
        return true;
    }

    /**
     * 微信分享文字+URL+图片
     *
     * @param scene     分享到 朋友or朋友圈 0:微信好友 1:微信朋友圈
     * @param url       跳转链接
     * @param title     标题
     * @param content   内容
     * @param pictureid 图片地址
     */
    public void wechatShare(final int scene, final String url, final String title, final String content, final String pictureid) {
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信分享");
            return;
        }
        ToastUtil.showToastLong(context, "正在启动微信分享");
        // The picture is fetched first, and the share request is only built in finish(), so
        // nothing is sent if the download fails.
        ImageCacheDownloader.getInstance().downloadWebIcon(context, pictureid, new ImageCacheDownloader.IconCallback() {
            @Override
            public void finish(String bitmapPath) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = content;
                // The downloaded file at bitmapPath is decoded into the link's thumbnail.
                Bitmap bmp = BitmapFactory.decodeFile(bitmapPath);
                msg.setThumbImage(bmp);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // With a null type the transaction id is just the current millisecond time.
                req.transaction = buildTransaction(null);
                // Only scene 0 goes to a chat; 1, or any other value such as 2, goes to moments.
                req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                req.message = msg;
                api.sendReq(req);
            }

            @Override
            public void error() {
                ToastUtil.showToastShort(context, "分享失败，图片下载出错");
            }

        });
    }

    /**
     * 微信分享图片
     *
     * @param scene  分享到 朋友or朋友圈 0:微信好友 1:微信朋友圈
     * @param bitmap 分享图片
     */
    public void wechatShareIamge(final int scene, Bitmap bitmap) {
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信分享");
            return;
        }
        ToastUtil.showToastLong(context, "正在启动微信分享");
        // The full bitmap is the shared content, and a compressed copy from ImageCacheDownloader
        // serves as its thumbnail.
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.setThumbImage(ImageCacheDownloader.getInstance().compressImage(bitmap, 32));
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Same form as buildTransaction(null): the plain millisecond time as a string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        req.message = msg;

        api.sendReq(req);
    }

    /**
     * 微信分享图片
     *
     * @param scene    分享到 朋友or朋友圈 0:微信好友 1:微信朋友圈
     * @param imageUrl 分享的图片的网络url地址
     */
    public void wechatShareIamge(final int scene, String imageUrl) {
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信分享");
            return;
        }
        ToastUtil.showToastLong(context, "正在启动微信分享");

        // The downloader takes a list, so the single URL is wrapped in a one-element list, and
        // finish() reads back index 0.
        List<String> imageUrlList = new ArrayList<String>();
        imageUrlList.add(imageUrl);

        ImageCacheDownloader.getInstance().downloadImage(context, imageUrlList, new ImageCacheDownloader.MultiImageCallback() {
            @Override
            public void onDownload(int id) {

            }

            @Override
            public void onError() {
                ToastUtil.showToastShort(context, "分享失败，图片下载出错");
            }

            @Override
            public void finish(ArrayList<String> path) {
                // The first downloaded path is decoded and handed to the Bitmap overload. That
                // overload checks the install again and shows the starting toast a second time.
                Bitmap bitmap = BitmapFactory.decodeFile(path.get(0));
                wechatShareIamge(scene, bitmap);
            }
        });

    }


    /**
     * 微信登录
     */
    @Deprecated
    public void wxLogin() {
        // Sends the same authorization request as the overload below, but registers no callback
        // listener first.
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信登录");
            return;
        }
        ToastUtil.showToastShort(context, "正在启动微信");
        SendAuth.Req request = new SendAuth.Req();
        request.scope = ShareConfig.getInstance(context).getWXSCOPE();
        request.state = ShareConfig.getInstance(context).getWXSTATE();
        api.sendReq(request);
    }

    /**
     * 微信登录
     *
     * @param authCallBackListener 回调监听
     */
    public void wxLogin(AuthCallBackListener authCallBackListener) {
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信登录");
            return;
        }
        ToastUtil.showToastShort(context, "正在启动微信");
        // The listener is stored in the AuthCallbackManager singleton before the request is sent,
        // so it is already in place when the login result is handled.
        AuthCallbackManager.getInstance().setAuthCallBackListener(authCallBackListener);
        SendAuth.Req request = new SendAuth.Req();
        request.scope = ShareConfig.getInstance(context).getWXSCOPE();
        request.state = ShareConfig.getInstance(context).getWXSTATE();
        api.sendReq(request);
    }
}
