/*
 * Sends three push payloads for a logged-in user through the push SDK's PushManager and runs
 * ExclusiveGeTuiIntentService by hand after each one. Each push is sent in a different state: home
 * open on its message tab, the message screen in front, and the app in the background. The unread
 * counter messageNewsNumber on ECApplication, the MessageStore rows and the posted notifications
 * carry over from one step to the next, so the steps must run in this order. At the end the
 * notification's intent is opened, and the server's receipt list must hold one receipt per push.
 */
package com.ixvivel.ec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.ixvivel.ec.ECApplication;
import com.ixvivel.ec.LoadingActivity;
import com.ixvivel.ec.MainActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.fragment.MessageFragment;
import com.ixvivel.ec.message.MessageStore;
import com.ixvivel.ec.model.PushMessage;
import com.ixvivel.ec.model.data.UserInfo;
import com.ixvivel.ec.ui.message.MessageActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.ixvivel.ec.Idle.waitFor;
import com.ixvivel.ec.BackendRule;

/** Push messages through the push stand-in: stored, counted, receipted, listed and notified. */
@RunWith(RobolectricTestRunner.class)
public class ExclusiveGeTuiIntentServiceTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void pushIsStoredCountedAndListed_anUnknownTypeToo() {
        ECApplication app = (ECApplication) RuntimeEnvironment.getApplication();
        // Login state and uid "7" are set directly on the application; the store query below reads
        // rows for this same uid.
        app.loggedIn = true;
        app.userInfo = new UserInfo();
        app.userInfo.setUid("7");
        // After initializing and registering, runPushService runs whatever service starts are
        // queued before any push is sent.
        PushManager.getInstance().initialize(app);
        PushManager.getInstance().registerPushIntentService(app, ExclusiveGeTuiIntentService.class);
        runPushService(app);

        // home open on the message tab: only a sound, no dialog and no badge change
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tabPosition", -1)).setup();
        push(app, "{\"type\":\"text\",\"title\":\"你好\",\"category\":\"chat\"}");
        assertEquals(0, app.messageNewsNumber);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Pausing and stopping home takes it out of the foreground before the next push.
        home.pause().stop();

        // app in front on the headlines screen (the first sound plays): an unknown type and category land there and show
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("category", "headlines")).setup();
        // Unlike the push on the home tab, this one raises the counter to 1 even though a message
        // screen is open.
        push(app, "{\"type\":\"video\",\"title\":\"新视频上线\",\"category\":\"nope\"}");
        assertEquals(1, app.messageNewsNumber);
        ListView list = screen.get().findViewById(R.id.view_listview_jkyrefresh);
        waitFor(() -> list.getAdapter().getCount() == 3); // header, the row, footer
        // Position 1 is the one row between the header and the footer.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("新视频上线", ((TextView) row.findViewById(R.id.adapter_message_tv_title)).getText().toString());

        // app in the back: stored under its category, a notification, the badge bumped
        screen.pause().stop();
        push(app, "{\"type\":\"message\",\"title\":\"活动开始\",\"content\":\"<b>今晚八点</b>\",\"category\":\"events\",\"time\":\"1700000000\"}");
        // The query takes uid, a time bound, "10" and a category, all as strings; the bound is one
        // millisecond past now, so the row stored just before falls inside it.
        List<PushMessage> events = MessageStore.getInstance(app).selectCategoryList("7", String.valueOf(System.currentTimeMillis() + 1), "10", "events");
        assertEquals(1, events.size());
        assertEquals("活动开始", events.get(0).getTitle());
        // This is the second push that counts, so the counter goes from 1 to 2.
        assertEquals(2, app.messageNewsNumber);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification was posted: the two earlier pushes, made while a screen was in
        // front, posted none.
        assertEquals(1, posted.size());

        // its tap starts the app on the message tab
        Robolectric.buildActivity(LoadingActivity.class, shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup();
        // The notification's saved intent starts LoadingActivity; idling the main looper for five
        // seconds lets it go on to start MainActivity, whose intent is read back next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // MessageFragment.visible is a static flag, so the message tab is confirmed without
        // looking the fragment up.
        assertTrue(MessageFragment.visible);

        // Three receipts, one per push, reach the server without the test waiting on them, so
        // their count is polled.
        waitFor(() -> ((List<?>) backend.server.state.get("message.receipts")).size() == 3);
    }

    /**
     * The payload goes to PushManager.deliver as UTF-8 bytes, and the queued service start is then
     * run, so the service has handled the push before this helper returns.
     */
    private static void push(Context context, String payload) {
        PushManager.getInstance().deliver(context, payload.getBytes(StandardCharsets.UTF_8));
        runPushService(context);
    }

    /** Android's part: runs the push service for each start the stand-in asked for. */
    private static void runPushService(Context context) {
        Intent start;
        // Drains every started service until none is left; starts of other services are consumed
        // and ignored, and each matching start gets a freshly built service run with start id 1.
        while ((start = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedService()) != null) {
            if (ExclusiveGeTuiIntentService.class.getName().equals(start.getComponent().getClassName())) {
                Robolectric.buildService(ExclusiveGeTuiIntentService.class, start).create().startCommand(0, 1);
            }
        }
    }

}
