/*
 * Lazily created, process-wide wrapper around the WeChat SDK. The constructor registers the app id
 * once. wxPay checks the client, builds a PayReq from the prepay id and timestamp, signs it and
 * hands it to WeChat.
 */
package com.ixvivel.ec.support;

import android.content.Context;

import com.ixvivel.cache.sign.Md5Utils;
import com.ixvivel.libs.util.ToastUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付：用服务端下单得到的预支付单号发起支付，结果由WXPayEntryActivity广播回来
 */
public class WechatPay {
    public static String appId = "YOUR_WX_APP_ID";
    private static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";
    private static final String API_KEY = "YOUR_WX_API_KEY";
    private static WechatPay instance;
    private Context context;
    private IWXAPI api;

    private WechatPay(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(this.context, appId, false);
        api.registerApp(appId);
    }

    public static synchronized WechatPay getInstance(Context context) {
        if (instance == null) {
            instance = new WechatPay(context);
        }
        return instance;
    }

    public boolean isInstall() {
        return api.isWXAppInstalled();
    }

    /**
     * @param tradeNo 预支付交易单号
     * @param time    时间戳（秒）
     * @return 是否已调起微信支付
     */
    public boolean wxPay(String tradeNo, String time) {
        // Payment needs a client that is installed and whose API level reaches the SDK's pay
        // minimum; otherwise the method shows a toast and returns false.
        if (!isInstall() || api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端或版本过低，无法进行微信支付");
            return false;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = PARTNER_ID;
        req.prepayId = tradeNo;
        req.packageValue = "Sign=WXPay";
        // A random UUID with its dashes removed gives a 32-character hex nonce.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // The sign string below reuses every value just set on req, so changing any field means
        // changing the sign string too; the MD5 hex is then upper-cased.
        req.timeStamp = time;
        // 参数按名称排序后拼接，加上商户密钥做MD5
        req.sign = Md5Utils.getMD5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + API_KEY).toUpperCase();
        return api.sendReq(req);
    }
}
