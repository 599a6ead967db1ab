/*
 * Drives VideoDetailActivity against the stub server. The screen is opened through PageNavigator
 * or a direct intent, and page loads are finished by calling the WebViewClient by hand, since
 * Robolectric's WebView loads nothing. The first test follows one session end to end, reading the
 * server's ad_reads and reward_orders lists and the player that appears as the first child of the
 * video frame. The second test repeats the bridge and protocol checks of WebFragmentTest for this
 * screen's JsBridge and spaces the bridge calls more than a second apart. The helpers adReads,
 * pageFinished, player, visible and text are read-only probes shared by both tests.
 */
package com.ixvivel.ec.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixvivel.ec.R;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.ec.ui.message.MessageActivity;
import com.ixvivel.libs.photos.PhotoSelectorActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;
import static com.ixvivel.ec.Idle.waitFor;
import com.ixvivel.ec.BackendRule;

/** The video detail screen against the stub server: pre-roll ad, playback to the end, a reward while logged out, a recommendation, the next video, a share that needs login. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Before
    public void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void adIsShownAndReported_videoPlaysToTheEnd_recommendationPlays() {
        Activity list = Robolectric.setupActivity(Activity.class);
        // PageNavigator only starts the screen from the list activity; the intent it started is
        // then taken up by buildActivity on the next line.
        PageNavigator.toVideoDetail(list, "101", "小猫钢琴家", "11", backend.server.fileUrl("detail_video.mp4"),
                backend.server.fileUrl("video_cover.png"), backend.server.fileUrl("video_page.html"), 95, "搞笑", "16:9");
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // This stands in for the page finishing loading, after which the screen goes on to its ad
        // and playback.
        pageFinished(detail);

        // The ad view must be showing with its countdown text before the read report is checked.
        waitFor(() -> visible(detail, R.id.ad_view) && text(detail, R.id.ad_tv_remain_time).startsWith("广告时间"));
        waitFor(() -> adReads().size() == 1);
        assertEquals("ad1", adReads().get(0).get("ad_id"));
        assertEquals("101", adReads().get(0).get("art_id"));
        // Exactly one read is reported, carrying the ad id, the article id 101 and a play_time of
        // "3".
        assertEquals("3", adReads().get(0).get("play_time"));

        // player is null until the screen puts an IjkVideoView in the video frame, so both checks
        // are needed.
        waitFor(() -> player(detail) != null && player(detail).isPlaying());
        assertFalse(visible(detail, R.id.ad_view));
        WebView web = detail.findViewById(R.id.activity_main_webview);
        // The end-reward link passes JSON with two amounts and an author; the end screen then
        // shows after playback.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jkyprotocol://video_end_reward?"
                + Uri.encode("{\"money\":[1,5],\"user\":{\"nickname\":\"作者\"}}"));
        waitFor(() -> visible(detail, R.id.act_video_detial_rl_share)); // end screen
        // The end time shows 00:03, which matches the play_time reported above.
        assertEquals("00:03", text(detail, R.id.act_video_detail_tv_end_time));
        detail.findViewById(R.id.act_video_detail_ll_video_reward).performClick(); // logged out
        GridView amounts = ShadowDialog.getLatestDialog().findViewById(R.id.view_reward_gv_price);
        // Position 1 is the second amount in the reward grid; while logged out the order still
        // reaches the server.
        amounts.performItemClick(null, 1, 1);
        waitFor(() -> ((List<?>) backend.server.state.get("reward_orders")).size() == 1);
        assertTrue(visible(detail, R.id.act_video_detail_rl_recommend3));
        assertEquals("狗狗学会开门", text(detail, R.id.act_video_detail_tv_recommend1));

        // Tapping the first recommendation hides the end screen at once and loads video 102 in the
        // same activity.
        detail.findViewById(R.id.act_video_detail_rl_recommend1).performClick();
        assertFalse(visible(detail, R.id.act_video_detial_rl_share));
        waitFor(() -> "三分钟蛋炒饭".equals(text(detail, R.id.act_video_detail_tv_recommend1))); // 102's
        pageFinished(detail); // after its ad info
        waitFor(() -> player(detail) != null && player(detail).isPlaying());
        // The ad read count stays at 1, since 102 has no ad.
        assertFalse(visible(detail, R.id.ad_view)); // video 102 has no ad
        assertEquals(1, adReads().size());

        // in full screen the channel's next video (105) is fetched, and played when 102 ends
        detail.findViewById(R.id.act_video_detail_iv_fullscreen).performClick();
        // Full screen fetches the channel's next video, shown in the first recommendation slot
        // once 102's data is replaced.
        waitFor(() -> "手工拉面".equals(text(detail, R.id.act_video_detail_tv_recommend1))); // 105's
        pageFinished(detail);
        waitFor(() -> player(detail) != null && player(detail).isPlaying());

        // logged out, a share that needs login: 登录 opens the login
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jkyprotocol://show_share_btn?" + Uri.encode("{\"check_login\":true}"));
        detail.findViewById(R.id.act_video_detail_iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        // The login screen is started with the islogin extra set.
        assertTrue(shadowOf(detail).getNextStartedActivity().getBooleanExtra("islogin", false));

        // an ad of a kind the screen cannot show: the video plays
        backend.server.route("/v1/ad/info", request -> "909".equals(request.param("id")) ? JSON.parseObject("{\"id\":\"ad9\",\"showType\":\"banner\"}") : null);
        PageNavigator.toVideoDetail(list, "909", "横幅", "11", backend.server.fileUrl("detail_video.mp4"),
                backend.server.fileUrl("video_cover.png"), backend.server.fileUrl("video_page.html"), 95, "搞笑", "16:9");
        VideoDetailActivity banner = Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        pageFinished(banner);
        // The banner ad is skipped and playback still starts.
        waitFor(() -> player(banner) != null && player(banner).isPlaying());
    }

    @Test
    public void pageOpensOnlyTheAppsScreensGetsNoLocationAndStaysOnItsHost() throws Exception {
        String page = backend.server.fileUrl("video_page.html");
        // Video 102 is opened directly with a page on the stub server's host, so the bridge starts
        // out on a host outside the app's domains.
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoDetailActivity.class).putExtra("id", "102").putExtra("web_url", page).putExtra("resolution", "16:9")).setup().get();
        WebView web = detail.findViewById(R.id.activity_main_webview);
        ShadowWebView shadow = shadowOf(web);
        VideoDetailActivity.JsBridge jkyjs = (VideoDetailActivity.JsBridge) shadow.getJavascriptInterface("jkyjs");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // the page is on another host than the app's own: no screen of the app is opened;
        // options the page got wrong open no dialog (the bridge takes a call a second)
        jkyjs.goNativeActivity(MessageActivity.class.getName(), "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Sleeping 1100 ms clears the one-call-a-second limit with a margin, so the next call is
        // not dropped by the throttle.
        Thread.sleep(1100);
        jkyjs.nativeUploadImage("onPics", "{upload_url:");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        Thread.sleep(1100);
        // Well-formed options with a limit of 1 open the picture dialog.
        jkyjs.nativeUploadImage("onPic", "{\"upload_url\":\"" + backend.server.url() + "/web/image/upload\",\"limit\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1100);
        // A later malformed call must not replace or close the dialog that is already up.
        jkyjs.nativeUploadImage("onPics", "{upload_url:");
        shadowOf(Looper.getMainLooper()).idle();
        // the dialog that is up still works, and once it is gone no stale one comes back
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_getpic_btn_photos).performClick();
        // With no crop sizes, the gallery button goes to the app's photo selector.
        assertEquals(PhotoSelectorActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(1100);
        jkyjs.nativeUploadImage("onPics", "{upload_url:");
        shadowOf(Looper.getMainLooper()).idle();
        // The tap closed the dialog, and the malformed call that follows leaves it closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        boolean[] granted = {true};
        shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt(backend.server.url(), (origin, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);

        // a page of its own host loads in place, another host's does not
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "jkyprotocol://curpageload?" + Uri.encode("http://other.example/x.html"));
        assertEquals(page, shadow.getLastLoadedUrl());
        // fileUrl is on the stub server's own host, so this load is allowed.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "jkyprotocol://curpageload?" + Uri.encode(backend.server.fileUrl("tab.html")));
        assertEquals(backend.server.fileUrl("tab.html"), shadow.getLastLoadedUrl());

        Thread.sleep(1100);
        jkyjs.checkWechatPay();
        shadowOf(Looper.getMainLooper()).idle();
        detail.sendBroadcast(new Intent("intent_action_weixin_check_pay_xht").putExtra("code", "it's 100%"));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast's code reaches the page quoted and with its percent sign escaped, as in
        // WebFragmentTest.
        assertEquals("javascript: appWxAuth2(\"it's 100\\u0025\")", shadow.getLastLoadedUrl());

        // a page of the app's own cookie domains opens the app's screens, not the sample program's
        web.loadUrl("https://m.portal-one.example/video.html");
        Thread.sleep(1100);
        jkyjs.goNativeActivity("com.ts.frescouse.MainActivity", "");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1100);
        jkyjs.goNativeActivity(MessageActivity.class.getName(), "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Only MessageActivity was started; the class from another package was refused.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // a screen this version lacks
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Thread.sleep(1100);
        jkyjs.goNativeActivity("com.ixvivel.ec.ui.NewScreenActivity", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无响应，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> adReads() {
        // The server appends one map per ad read report, keyed by the report's parameter names.
        return (List<Map<String, String>>) backend.server.state.get("ad_reads");
    }

    private static void pageFinished(VideoDetailActivity detail) {
        WebView web = detail.findViewById(R.id.activity_main_webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    private static IjkVideoView player(VideoDetailActivity detail) {
        ViewGroup box = detail.findViewById(R.id.act_video_detail_fl_video);
        // Returns null while the video frame is empty, so callers can poll without a cast failure.
        return box.getChildCount() == 0 ? null : (IjkVideoView) box.getChildAt(0);
    }

    private static boolean visible(VideoDetailActivity detail, int id) {
        View view = detail.findViewById(id);
        // isShown is false if the view or any ancestor is hidden, so an end screen inside a hidden
        // layout counts as not visible.
        return view != null && view.isShown();
    }

    private static String text(VideoDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

}
