/*
 * Opens APPWebActivity on pages of the test server or of the app's own cookie domain. The test
 * plays the page's part by calling the jkyjs JavaScript interface and the WebView client's URL
 * override directly. The first test covers bridge calls that copy text, broadcast a tab switch,
 * save an image and open screens. The second covers which pages may open which screens, that
 * location is refused, and that a pay code reaches the page escaped. The third feeds gallery and
 * camera pictures to the upload flow through WebFragmentTest's helpers. Results are read back from
 * Robolectric shadows: started activities, broadcasts, toasts, the clipboard and the last loaded
 * URL.
 */
package com.ixvivel.ec.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvivel.ec.BackendRule;
import com.ixvivel.ec.LoadingActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.ui.discovery.VideoDetailActivity;
import com.ixvivel.ec.ui.message.MessageActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.BackendServer;
import static com.ixvivel.ec.Idle.waitFor;

/** The in-app browser: the page (played by the test) calls window.jkyjs and sends jkyprotocol:// URLs. */
@RunWith(RobolectricTestRunner.class)
public class APPWebActivityTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void pageBridgeCopiesSwitchesTabSavesImageAndOpensScreens() throws Exception {
        BackendServer server = backend.server;
        String link = server.url() + "/index.html";
        APPWebActivity activity = Robolectric.buildActivity(APPWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), APPWebActivity.class).putExtra("link", link)).setup().get();
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        ShadowWebView page = shadowOf(webView);
        // The link is loaded as given, and an app_channel cookie is set for the .health.example
        // domain.
        assertEquals(link, page.getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(".health.example").contains("app_channel=official"));
        // The interface is taken from the WebView's shadow under the name jkyjs, so each call
        // below reaches the same object a page's script would use.
        APPWebActivity.JavaScriptInterfaceJKY jkyjs = (APPWebActivity.JavaScriptInterfaceJKY) page.getJavascriptInterface("jkyjs");

        jkyjs.copyText("邀请码 8848");
        // Extras arrive as a JSON array of key, value and type: the String entry stays text and
        // the Int entry is parsed, giving cid "90" and star 3 in the broadcast.
        jkyjs.goTabPos(2, "[{\"key\":\"cid\",\"value\":\"90\",\"type\":\"String\"},{\"key\":\"star\",\"value\":\"3\",\"type\":\"Int\"}]");
        jkyjs.image_save(server.fileUrl("web_sample.jpg"));
        // The image is saved without blocking the call, so the success toast is awaited before the
        // clipboard and the broadcasts are checked.
        waitFor(() -> "已保存到手机相册".equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The tab switch travels as a broadcast with this action, picked out from everything the
        // application broadcast.
        Intent toTab = broadcasts.stream().filter(i -> "intent_action_show_msg_fragment_com.ixvivel.xht".equals(i.getAction())).findFirst().get();
        assertEquals(2, toTab.getIntExtra("tab_pos", -1));
        assertEquals("90", toTab.getStringExtra("cid"));
        assertEquals(3, toTab.getIntExtra("star", 0));
        // saved under DCIM and handed to the media scanner
        Intent scan = broadcasts.stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertTrue(scan.getData().getPath().contains("/DCIM/"));
        // The saved file's bytes equal those the server holds under that name, so the image was
        // written unaltered.
        assertArrayEquals(server.stored.get("web_sample.jpg"), Files.readAllBytes(new File(scan.getData().getPath()).toPath()));

        String video = "{\"id\":\"v7\",\"videourl\":\"" + server.url() + "/v7.mp4\",\"title\":\"猫\",\"cid\":\"3\",\"video_duration\":65}";
        // A newvideo URL carries URL-encoded video JSON; the override returns true, telling the
        // WebView the app took the URL, and starts VideoDetailActivity with id as id and
        // video_duration as duration.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "jkyprotocol://newvideo?" + URLEncoder.encode(video, "utf-8")));
        Intent toVideo = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), toVideo.getComponent().getClassName());
        assertEquals("v7", toVideo.getStringExtra("id"));
        assertEquals(65, toVideo.getIntExtra("duration", 0));

        // a share button that needs login: its dialog's "登录" opens the login screen
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "jkyprotocol://show_share_btn?" + URLEncoder.encode("{\"check_login\":true}", "utf-8"));
        // show_share_btn with check_login set makes the title's right icon ask for login first.
        activity.findViewById(R.id.title_iv_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        Intent toLogin = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), toLogin.getComponent().getClassName());
    }

    @Test
    public void pageOpensOnlyTheAppsScreensAndGetsNoLocation() throws Exception {
        // a page of the app's own cookie domains
        APPWebActivity activity = Robolectric.buildActivity(APPWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), APPWebActivity.class).putExtra("link", "https://m.health.example/index.html")).setup().get();
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        ShadowWebView page = shadowOf(webView);
        APPWebActivity.JavaScriptInterfaceJKY jkyjs = (APPWebActivity.JavaScriptInterfaceJKY) page.getJavascriptInterface("jkyjs");
        // Pages of this domain load with mixed content never allowed.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // a screen of the app, with a number the page got wrong; not the sample program's screen, nor another app's
        jkyjs.goNativeActivity(MessageActivity.class.getName(), "[{\"key\":\"star\",\"value\":\"三\",\"type\":\"Int\"}]");
        // Of the three calls, only the first starts a screen: the app's own MessageActivity, even
        // though its Int value does not parse. The other package's screen is refused, and the
        // malformed upload JSON opens nothing. Idling the looper runs the posted starts, and the
        // second read then finds none.
        jkyjs.goNativeActivity("com.ts.frescouse.MainActivity", "");
        jkyjs.nativeUploadImage("onPics", "{upload_url:");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // specified_action names a package as key and a class as value; a package other than
        // com.ixvivel.ec starts nothing.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "jkyprotocol://specified_action?com.android.settings=com.android.settings.Settings");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Further query pairs are key=value=type, so title=消息=String becomes a String extra named
        // title.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "jkyprotocol://specified_action?com.ixvivel.ec=" + MessageActivity.class.getName() + "&title=消息=String");
        assertEquals("消息", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
        // a screen this version lacks
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an activity the app does not declare fails, so the
        // missing class ends in the error toast instead of a recorded start.
        jkyjs.goNativeActivity("com.ixvivel.ec.ui.NewScreenActivity", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无响应，请稍后重试", ShadowToast.getTextOfLatestToast());
        // a page of another host opens none of them; the link the screen is opened with still does
        webView.loadUrl(backend.server.url() + "/index.html");
        // After a page of the test server's host is loaded, neither the interface call nor the
        // specified_action URL starts a screen.
        jkyjs.goNativeActivity(MessageActivity.class.getName(), "");
        shadowOf(Looper.getMainLooper()).idle();
        String toMessages = "jkyprotocol://specified_action?com.ixvivel.ec=" + MessageActivity.class.getName();
        page.getWebViewClient().shouldOverrideUrlLoading(webView, toMessages);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The same URL, given as the launch link of a new screen, still opens MessageActivity.
        APPWebActivity opened = Robolectric.buildActivity(APPWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), APPWebActivity.class).putExtra("link", toMessages)).setup().get();
        assertEquals(MessageActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());

        // granted starts true, so the assertion passes only if the callback is invoked with allow
        // false for the server's origin.
        boolean[] granted = {true};
        page.getWebChromeClient().onGeolocationPermissionsShowPrompt(backend.server.url(), (origin, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);

        jkyjs.checkWechatPay();
        shadowOf(Looper.getMainLooper()).idle();
        activity.sendBroadcast(new Intent("intent_action_weixin_check_pay_xht").putExtra("code", "it's 100%"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: appWxAuth2(\"it's 100\\u0025\")", page.getLastLoadedUrl());
    }

    @Test
    public void anUnreadablePictureIsSkippedAndTheRestUploaded() throws Exception {
        BackendServer server = backend.server;
        APPWebActivity activity = Robolectric.buildActivity(APPWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), APPWebActivity.class).putExtra("link", server.url() + "/form.html")).setup().get();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.activity_main_webview));
        File broken = WebFragmentTest.photo("broken.jpg");
        // broken.jpg holds three bytes that form no image; WebFragmentTest.picture writes a real
        // picture in the given colour and returns it as a String.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        String red = WebFragmentTest.picture(WebFragmentTest.photo("red.jpg"), 0xffe53935);

        ((APPWebActivity.JavaScriptInterfaceJKY) page.getJavascriptInterface("jkyjs")).nativeUploadImage("onPics",
                "{\"upload_url\":\"" + server.url() + "/web/image/upload\",\"check_url\":\"" + server.url() + "/web/image/check\",\"limit\":2}");
        // Limit 2 with two picks: the unreadable one is skipped, and the onPics callback lists a
        // single result.
        WebFragmentTest.pick(activity, broken.getPath(), red);
        // Each upload ends by loading a javascript: call to callbackUploadImage with the page's
        // callback name, so waiting on that prefix tells which upload finished.
        waitFor(() -> page.getLastLoadedUrl().startsWith("javascript: callbackUploadImage('onPics'"));
        assertEquals(1, WebFragmentTest.results(page.getLastLoadedUrl()).size());

        // one picture from the gallery, then a photo from the camera
        APPWebActivity.JavaScriptInterfaceJKY jkyjs = (APPWebActivity.JavaScriptInterfaceJKY) page.getJavascriptInterface("jkyjs");
        // Each following upload uses its own callback name, so each wait matches only its own
        // completion; pick and shoot cover the gallery and camera paths with a limit of 1.
        String one = "{\"upload_url\":\"" + server.url() + "/web/image/upload\",\"check_url\":\"" + server.url() + "/web/image/check\",\"limit\":1}";
        jkyjs.nativeUploadImage("onOne", one);
        WebFragmentTest.pick(activity, WebFragmentTest.picture(WebFragmentTest.photo("blue.jpg"), 0xff1e88e5));
        waitFor(() -> page.getLastLoadedUrl().startsWith("javascript: callbackUploadImage('onOne'"));
        assertEquals(1, WebFragmentTest.results(page.getLastLoadedUrl()).size());
        jkyjs.nativeUploadImage("onPhoto", one);
        WebFragmentTest.shoot(activity, WebFragmentTest.picture(WebFragmentTest.photo("yellow.jpg"), 0xfffdd835));
        waitFor(() -> page.getLastLoadedUrl().startsWith("javascript: callbackUploadImage('onPhoto'"));
        assertEquals(1, WebFragmentTest.results(page.getLastLoadedUrl()).size());
    }

}
