/*
 * Drives the page's payment bridge. The activity is opened with a link extra, and the JavaScript
 * interface registered on its WebView as jkyjs is taken from the shadow. Each pay call is then
 * judged by the last javascript: URL the WebView loaded. pay_alipay is polled for its answer,
 * while pay_wechat's answer arrives only once WXPayEntryActivity handles a PayResp, so pay_wechat
 * must run first.
 */
package com.ixvivel.ec.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixvivel.ec.R;
import com.ixvivel.ec.ui.APPWebActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page pays: Alipay (the stand-in answers unpaid) and WeChat pay, whose answer comes back by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void unpaidAlipayAndWechatAnswersReachThePage() throws Exception {
        APPWebActivity activity = Robolectric.buildActivity(APPWebActivity.class,
                new Intent().putExtra("link", "http://127.0.0.1:9/order")).setup().get();
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        APPWebActivity.JavaScriptInterfaceJKY jkyjs = (APPWebActivity.JavaScriptInterfaceJKY) shadowOf(webView).getJavascriptInterface("jkyjs");

        jkyjs.pay_alipay("out_trade_no=R1&total_amount=1");
        // Waits at most 60 rounds of 50 ms, about 3 seconds. Each round sleeps so other threads
        // can finish and idles the main looper so their posts run; the loop ends early once the
        // expected URL is loaded.
        for (int i = 0; i < 60 && !"javascript: zfb_fail('6001')".equals(shadowOf(webView).getLastLoadedUrl()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("javascript: zfb_fail('6001')", shadowOf(webView).getLastLoadedUrl());

        jkyjs.pay_wechat("wxR2", "1700000000");
        shadowOf(Looper.getMainLooper()).idle();
        PayResp cancelled = new PayResp();
        cancelled.errCode = -2;
        // The PayResp carries only the error code, so the 'wxR2' in the expected call can only
        // come from the earlier pay_wechat call.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(cancelled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: wzf_fail('wxR2','-2')", shadowOf(webView).getLastLoadedUrl());
    }
}
