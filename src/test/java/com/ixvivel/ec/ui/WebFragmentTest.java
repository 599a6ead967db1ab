/*
 * Drives WebFragment under Robolectric against the stub backend by calling its JavaScript bridge
 * and WebViewClient directly, and by answering by hand each activity the fragment starts. The
 * upload test opens the picture dialog through nativeUploadImage, then feeds pictures back through
 * the helpers tap, pick and shoot. It reads the JSON the fragment hands back in a javascript: URL
 * and counts the files the server stored. The second test checks which native screens, in-place
 * loads, location prompts and broadcasts get through, depending on the host of the page that is
 * loaded. tap, and so pick and shoot, only work after a bridge call has put the picture dialog up.
 */
package com.ixvivel.ec.ui;

import static com.ixvivel.ec.Idle.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixvivel.ec.BackendRule;
import com.ixvivel.ec.R;
import com.ixvivel.ec.ui.discovery.VideoListActivity;
import com.ixvivel.libs.photos.PhotoSelectorActivity;
import com.ixvivel.libs.util.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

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

/** A web tab nested in another fragment (as in the video tab) uploads the pictures its page asks for. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void nativeUploadImageChecksUploadsAndCallsThePageBack() throws Exception {
        BackendServer server = backend.server;
        // commitNow attaches each fragment at once, so the parent's child manager is usable on the
        // next line and web.getView() exists before it is read.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment parent = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        WebFragment web = (WebFragment) WebFragment.newInstance(server.url() + "/tab.html", "");
        parent.getChildFragmentManager().beginTransaction().add(web, "web").commitNow();
        WebView webView = web.getView().findViewById(R.id.activity_main_webview);
        ShadowWebView page = shadowOf(webView);
        // Robolectric's WebView loads nothing, so progress is pushed through the chrome client by
        // hand.
        page.getWebChromeClient().onProgressChanged(webView, 50);
        // At 50 percent the progress strip is half the screen width; for example, a
        // 1080-pixel-wide screen gives 540.
        assertEquals(ScreenUtils.getInstance(activity).width / 2, web.getView().findViewById(R.id.activity_main_webview_tv_progress).getLayoutParams().width);
        // The fragment registers its bridge under the name "jkyjs"; the cast also checks its type.
        WebFragment.JavaScriptInterfaceJKY jkyjs = (WebFragment.JavaScriptInterfaceJKY) page.getJavascriptInterface("jkyjs");
        // Both endpoints point at the stub server, and this same JSON fragment is spliced into all
        // three upload requests below.
        String urls = "\"upload_url\":\"" + server.url() + "/web/image/upload\",\"check_url\":\"" + server.url() + "/web/image/check\"";

        // three pictures from the gallery, one unreadable, and the first one again (the server has it by then)
        jkyjs.nativeUploadImage("onPics", "{" + urls + ",\"limit\":4}");
        // picture writes a 40 x 30 JPEG filled with one colour, so red and blue have different
        // bytes and are stored as separate uploads.
        String red = picture(photo("red.jpg"), 0xffe53935), blue = picture(photo("blue.jpg"), 0xff1e88e5);
        File broken = photo("broken.jpg");
        // Three bytes do not decode as an image, so this pick must fail on its own without
        // stopping the others.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        // Four picks against a limit of 4, so none of them is cut off by the limit.
        pick(activity, red, blue, broken.getPath(), red);
        // waitFor keeps polling until the fragment's callback for this request name has been
        // loaded into the page.
        waitFor(() -> page.getLastLoadedUrl().startsWith("javascript: callbackUploadImage('onPics'"));
        JSONArray results = results(page.getLastLoadedUrl());
        // Of the four picks only the broken one is dropped: red, blue, red.
        assertEquals(3, results.size());
        // The repeated red yields the same result object as the first red.
        assertEquals(results.getJSONObject(0), results.getJSONObject(2));
        // Only two web_upload_ files exist, so the second red was not uploaded again; this count
        // is a running total that later rises to 3 and then 4.
        assertEquals(2, server.stored.keySet().stream().filter(n -> n.startsWith("web_upload_")).count());
        assertEquals("图片可能过大或已经损坏", ShadowToast.getTextOfLatestToast());

        // one picture cropped to the page's size
        jkyjs.nativeUploadImage("onCover", "{" + urls + ",\"limit\":1,\"crop_width\":600,\"crop_height\":400}");
        // With crop sizes in the options, the gallery button starts ACTION_PICK directly instead
        // of the app's photo selector.
        Intent gallery = tap(activity, R.id.dialog_for_getpic_btn_photos);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(blue))));
        // After the pick, the fragment starts the crop screen with an output Uri it chose itself.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the cropped picture to that output path, as a crop screen would, before
        // reporting success.
        picture(new File(output.getPath()), 0xff43a047);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> page.getLastLoadedUrl().startsWith("javascript: callbackUploadImage('onCover'"));
        // Each result carries a url whose last path segment is the name the server stored it
        // under, which the next assertions check.
        String url = results(page.getLastLoadedUrl()).getJSONObject(0).getString("url");
        assertEquals(3, server.stored.keySet().stream().filter(n -> n.startsWith("web_upload_")).count());
        assertTrue(server.stored.containsKey(url.substring(url.lastIndexOf('/') + 1)));

        // a photo from the camera
        jkyjs.nativeUploadImage("onPhoto", "{" + urls + ",\"limit\":1}");
        // The camera path takes one picture through a content Uri (see shoot), bringing the stored
        // total to 4.
        shoot(activity, picture(photo("yellow.jpg"), 0xfffdd835));
        waitFor(() -> page.getLastLoadedUrl().startsWith("javascript: callbackUploadImage('onPhoto'"));
        assertEquals(1, results(page.getLastLoadedUrl()).size());
        assertEquals(4, server.stored.keySet().stream().filter(n -> n.startsWith("web_upload_")).count());
    }

    @Test
    public void pageOpensOnlyTheAppsScreensGetsNoLocationAndStaysOnItsHost() throws Exception {
        // The host is one of the app's own cookie domains, so the bridge and protocol links are
        // allowed here until another host is loaded further down.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        String tab = "https://m.portal.example/tab.html"; // a page of the app's own cookie domains
        WebFragment web = (WebFragment) WebFragment.newInstance(tab, "");
        activity.getSupportFragmentManager().beginTransaction().add(web, "web").commitNow();
        WebView webView = web.getView().findViewById(R.id.activity_main_webview);
        ShadowWebView page = shadowOf(webView);
        WebFragment.JavaScriptInterfaceJKY jkyjs = (WebFragment.JavaScriptInterfaceJKY) page.getJavascriptInterface("jkyjs");
        // The WebView refuses http content inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // a screen of the app, with a number the page got wrong; a screen of another package is not opened
        jkyjs.goNativeActivity(VideoListActivity.class.getName(), "[{\"key\":\"title\",\"value\":\"美食\",\"type\":\"String\"},{\"key\":\"star\",\"value\":\"三\",\"type\":\"Int\"}]");
        // A class outside the app's package is refused, and the empty parameter string is not
        // parsed.
        jkyjs.goNativeActivity("com.android.settings.Settings", "");
        // Truncated options JSON must open no picture dialog.
        jkyjs.nativeUploadImage("onPics", "{upload_url:");
        // Bridge calls act on the main looper, so it is drained before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("美食", started.getStringExtra("title"));
        // Exactly one screen was started by the three calls above.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        // The specified_action protocol link follows the same package rule as the bridge.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "jkyprotocol://specified_action?com.android.settings.Settings");
        assertNull(shadowOf(activity).getNextStartedActivity());
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "jkyprotocol://specified_action?" + VideoListActivity.class.getName());
        assertEquals(VideoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a screen this version lacks
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        jkyjs.goNativeActivity("com.ixvivel.ec.ui.NewScreenActivity", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无响应，请稍后重试", ShadowToast.getTextOfLatestToast());

        // The flag starts true, so only an explicit refusal from the callback can make the
        // assertion pass.
        boolean[] granted = {true};
        page.getWebChromeClient().onGeolocationPermissionsShowPrompt(backend.server.url(), (origin, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);

        // a page of its own host loads in place, another host's does not
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "jkyprotocol://curpageload?" + Uri.encode("http://other.example/x.html"));
        // A curpageload to another host leaves the last loaded URL unchanged.
        assertEquals(tab, page.getLastLoadedUrl());
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "jkyprotocol://curpageload?" + Uri.encode("https://m.portal.example/form.html"));
        assertEquals("https://m.portal.example/form.html", page.getLastLoadedUrl());

        // a page of another host opens no screen
        webView.loadUrl(backend.server.url() + "/tab.html");
        jkyjs.goNativeActivity(VideoListActivity.class.getName(), "");
        shadowOf(Looper.getMainLooper()).idle();
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "jkyprotocol://specified_action?" + VideoListActivity.class.getName());
        // Neither the bridge call nor the protocol link opened a screen from that host.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // WeChat's sign-in code reaches the page as a string
        jkyjs.checkWechatPay();
        shadowOf(Looper.getMainLooper()).idle();
        // checkWechatPay registers for this broadcast; its code extra is written into a script
        // call.
        activity.sendBroadcast(new Intent("intent_action_weixin_check_pay_xht").putExtra("code", "it's 100%"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: appWxAuth2(\"it's 100\\u0025\")", page.getLastLoadedUrl());
    }

    /** Taps the picture dialog's button and returns the screen the app starts. */
    static Intent tap(Activity activity, int button) throws Exception {
        // The dialog is shown asynchronously after the bridge call, so the test waits until it is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Returns null when the button started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps 相册: the app's selector asks the gallery, which answers with these pictures as content Uris. */
    static void pick(Activity activity, String... pictures) throws Exception {
        Intent select = tap(activity, R.id.dialog_for_getpic_btn_photos);
        // The selector is built from the exact intent the fragment started, so its extras, such as
        // the limit, carry over.
        Activity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, select).setup().get();
        Intent gallery = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        ClipData clip = null;
        for (int i = 0; i < pictures.length; i++) {
            // Each pick gets a content Uri numbered by its position, so a repeated file (red at 0
            // and 3) still gets two distinct Uris.
            Uri uri = Uri.parse("content://media/external/images/media/" + i);
            // Each Uri is backed by a stream over the file; the broken file yields its three
            // bytes.
            shadowOf(selector.getContentResolver()).registerInputStream(uri, new FileInputStream(pictures[i]));
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent answer = new Intent();
        // A single picture is answered through setData and several through ClipData, the two forms
        // a gallery can reply in.
        if (pictures.length == 1) {
            answer.setData(clip.getItemAt(0).getUri());
        } else {
            answer.setClipData(clip);
        }
        shadowOf(selector).receiveResult(gallery, Activity.RESULT_OK, answer);
        // The selector's result code and intent are handed back to the activity, as the system
        // would do when the selector finishes.
        shadowOf(activity).receiveResult(select, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /** Taps 拍照: the camera writes this picture to the content Uri it is given. */
    static void shoot(Activity activity, String picture) throws Exception {
        Intent camera = tap(activity, R.id.dialog_for_getpic_btn_camera);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a content Uri rather than a file path, so the picture is written
        // through the content resolver.
        assertEquals("content", output.getScheme());
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Files.copy(Paths.get(picture), out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    static File photo(String name) {
        // Pictures live under external storage in a Pictures folder; mkdirs creates it on first
        // use.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        return new File(dir, name);
    }

    static String picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The JSON array the page's callbackUploadImage(name, '[...]') gets. */
    static JSONArray results(String js) {
        // For example, "javascript: callbackUploadImage('onPics','[{...}]')" yields "[{...}]": the
        // text between the first ",'" and the last "')".
        return JSON.parseArray(js.substring(js.indexOf(",'") + 2, js.lastIndexOf("')")));
    }
}
