/*
 * Opens APPWebActivity on a page of the test server and drives the share flows a page can start.
 * The first test sends a share request as a jkyprotocol URL through the WebView client. It then
 * picks the first target in the share sheet, first without the WeChat package installed and then
 * with it, and reads the intent the WeChat SDK starts. Finally it feeds a success response to
 * WXEntryActivity and checks the callback the server receives and the JavaScript run in the page.
 * The second test calls ShareDialog's multi-image share directly.
 */
package com.ixvivel.ec.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.ec.R;
import com.ixvivel.ec.ui.APPWebActivity;
import com.ixvivel.ec.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import static com.ixvivel.ec.Idle.waitFor;
import com.ixvivel.ec.BackendRule;

/** A page's share: the sheet, WeChat absent then present (the SDK's request), WeChat's answer, the callback. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void pageShareToWechatReachesTheSdkAndItsSuccessPostsTheCallback() throws Exception {
        BackendServer server = backend.server;
        APPWebActivity activity = Robolectric.buildActivity(APPWebActivity.class,
                new Intent().putExtra("link", server.url() + "/article")).setup().get();
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        // The request is a JSON object, URL-encoded after the question mark; share names three
        // targets separated by colons, and the sheet below holds three entries.
        JSONObject share = new JSONObject();
        share.put("code", "success");
        share.put("id", "a1");
        share.put("share", "wechat:wechat_friend:copy_link");
        share.put("link", "http://share.example/a1");
        // The token is appended to link as it stands: the page URL that reaches WeChat is link
        // followed by "?t=9".
        share.put("token", "?t=9");
        share.put("title", "标题");
        share.put("intro", "简介");
        share.put("image", server.fileUrl("share_1.png"));
        share.put("callback_type", "all");
        share.put("content_type", "article");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "jkyprotocol://share?" + URLEncoder.encode(share.toJSONString(), "utf-8"));

        GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_selector_gv_selector);
        assertEquals(3, targets.getAdapter().getCount());
        // With no WeChat package installed, the first target only shows a toast.
        targets.performItemClick(null, 0, 0);
        assertEquals("您还未安装微信客户端，无法进行微信分享", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm through the package manager's shadow is what
        // lets the app find WeChat installed.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        targets.performItemClick(null, 0, 0);
        // The one-element array lets the lambda keep the intent it polls for; the SDK's start is
        // awaited rather than read at once.
        Intent[] toWechat = new Intent[1];
        waitFor(() -> (toWechat[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", toWechat[0].getComponent().getPackageName());
        // The extras are read by the key names the SDK uses when it packs the message into the
        // intent.
        assertEquals("标题", toWechat[0].getStringExtra("_wxobject_title"));
        assertEquals("简介", toWechat[0].getStringExtra("_wxobject_description"));
        assertEquals("http://share.example/a1?t=9", toWechat[0].getStringExtra("_wxwebpageobject_webpageUrl"));

        // errCode 0 is the SDK's success code; handing this response to a created WXEntryActivity
        // is what posts the share callback.
        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        answer.errCode = 0;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(answer);
        @SuppressWarnings("unchecked")
        List<Map<String, String>> callbacks = (List<Map<String, String>>) server.state.get("share_callbacks");
        waitFor(() -> callbacks.size() == 1);
        assertEquals("a1", callbacks.get(0).get("id"));
        assertEquals("article", callbacks.get(0).get("content_type"));
        assertEquals("wechat", callbacks.get(0).get("type"));
        // After success, the page's share_success function is run through a javascript: URL.
        assertEquals("javascript: share_success()", shadowOf(webView).getLastLoadedUrl());
    }

    /** A page's multi-image share to WeChat: the images download, WeChat gets them, the page's own list stays. */
    @Test
    public void multiImageShareSendsTheImagesAndLeavesTheCallersList() throws Exception {
        APPWebActivity activity = Robolectric.buildActivity(APPWebActivity.class,
                new Intent().putExtra("link", backend.server.url() + "/article")).setup().get();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        List<String> images = new ArrayList<>();
        images.add(backend.server.fileUrl("share_1.png"));

        // The list holds one image stored on the server; the final argument is an empty string.
        ShareDialog.getInstance().duotuWechatShare(activity, "标题", "简介", "http://share.example/a1", images, "");

        Intent[] toWechat = new Intent[1];
        waitFor(() -> (toWechat[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, toWechat[0].getAction());
        // One stream per image reaches WeChat, and images still holds its one entry afterwards, so
        // the call did not consume the caller's list.
        assertEquals(1, toWechat[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(1, images.size());
    }
}
