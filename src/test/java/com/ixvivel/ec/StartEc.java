/*
 * Walks the app as a user would and records what each screen shows. start first drains and runs
 * the services the application asked for, then launches twice, each time following the chain of
 * started activities. logIn fills the login form with the code the backend kept, and settle pumps
 * the main looper between steps. show writes each screen's visible texts to the console and a PNG
 * file, with counter n numbering the outputs in the order they happen.
 */
package com.ixvivel.ec;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixvivel.ec.model.data.UserInfo;
import com.ixvivel.ec.ui.account.PhoneLoginActivity;
import com.ixvivel.libs.util.SharedPrefsHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the EC app (not a test: the normal test run leaves Start* out):
 * mvn test -Dtest=StartEc [-Dec.loggedIn=true] [-Dec.phone=13800138000]
 * Starts the backend stand-in, runs the services the app starts, opens the launcher activity and follows
 * every screen it starts: logged out, the login screen gets a code from the server (its log shows it) and
 * logs in; on the home screen each tab is tapped. Then it starts the app a second time, with the nav config
 * the first start fetched from the server. Prints the texts on each screen and saves a PNG of it
 * under target/screens/ec/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartEc {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the system property, so without -Dec.loggedIn the app starts
        // logged out.
        if (Boolean.getBoolean("ec.loggedIn")) {
            // as an earlier login left it
            String user = "{\"uid\":\"10001\",\"token\":\"token_10001\",\"nickname\":\"用户8000\",\"xn\":{\"uid\":\"10001\"},"
                    + "\"cookies\":{\"uid\":\"10001\",\"openid\":\"openid_10001\",\"wechat_id\":\"\"}}";
            // The login goes both into shared preferences and into the application's in-memory
            // fields, so it holds whichever of them the app reads.
            SharedPrefsHelper.make(app).setBooleanData("isLogin", true);
            SharedPrefsHelper.make(app).setStringData("userinfo", user);
            ((ECApplication) app).loggedIn = true;
            ((ECApplication) app).userInfo = JSON.parseObject(user, UserInfo.class);
        }
        // the services the app started in its onCreate
        Intent intent;
        // Draining the queue until it is empty also picks up services that a created service
        // starts in turn.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("[service] " + type.getSimpleName());
            // startCommand with flags 0 and start id 1 runs onStartCommand once, as on a first
            // start.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            settle(20);
        }
        // A last settle lets any remaining answers to the services land before the first launch.
        settle(20);

        // Two starts, as a user launches the app twice: the second shows the nav the first fetched.
        int n = 1;
        for (int start = 1; start <= 2; start++) {
            // getLaunchIntentForPackage resolves the Intent for the manifest's launcher activity.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().visible().get();
            show(screen, (n++) + "-LoadingActivity");
            // At most ten hand-overs per start; the loop stops early when a screen starts nothing
            // new.
            for (int i = 0; i < 10; i++) {
                settle(100); // the start page waits for its ad's time
                // getNextStartedActivity pops Intents in order, so each started screen is followed
                // exactly once.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                // The started Intent's component names the class to build, so any activity the app
                // opens can be followed.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().visible().get();
                show(screen, (n++) + "-" + type.getSimpleName());
                if (screen instanceof PhoneLoginActivity) {
                    // n++ gives the filled-form screenshot its own number; the screen the login
                    // leads to is picked up on the next loop round.
                    logIn(screen, n++);
                } else if (screen instanceof MainActivity) {
                    for (int tab = 1; tab <= 5; tab++) {
                        // Tab ids are looked up by a built name, act_main_layout_tab1 through
                        // act_main_layout_tab5, via getIdentifier.
                        int id = screen.getResources().getIdentifier("act_main_layout_tab" + tab, "id", app.getPackageName());
                        screen.findViewById(id).performClick();
                        settle(20);
                        show(screen, (n++) + "-MainActivity-tab" + tab);
                    }
                }
            }
        }
    }

    private void logIn(Activity login, int n) throws Exception {
        // The default number applies when -Dec.phone is not set.
        String phone = System.getProperty("ec.phone", "13800138000");
        ((TextView) login.findViewById(R.id.act_login_edt_phone)).setText(phone);
        login.findViewById(R.id.act_login_tv_get_msg_code).performClick();
        // Gives the code request time to reach the backend and its toast time to appear before it
        // is printed.
        settle(20);
        System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        // The backend keeps issued codes in a map under core.codes, keyed by phone number, so the
        // lookup must use the same number that was typed.
        @SuppressWarnings("unchecked")
        String code = ((Map<String, String>) backend.server.state.get("core.codes")).get(phone);
        ((TextView) login.findViewById(R.id.act_login_edt_msg_code)).setText(code);
        show(login, n + "-PhoneLoginActivity-filled");
        login.findViewById(R.id.act_login_btn_ok).performClick();
        // Gives the login request time to answer, so the printed toast is its result.
        settle(20);
        System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
    }

    /** Lets the network threads answer, running what they post to the main thread. */
    private static void settle(int rounds) throws InterruptedException {
        // Each round moves the main looper's clock by 50 ms and sleeps 20 ms of real time, so 20
        // rounds cover a second of posted work.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        settle(10);
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Matching the dialog's base context to this activity keeps a dialog left over from an
        // earlier screen out of this screen's output.
        if (dialog != null && dialog.isShowing() && ((android.content.ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
            // a dialog the screen shows stands in its own window: it is what the user sees
            root = dialog.getWindow().getDecorView();
            texts.append(" | dialog:");
            texts(root, texts);
        }
        System.out.println("[" + name + "]" + texts);
        // Both sides are at least 1 pixel because Bitmap.createBitmap rejects a zero width or
        // height, as happens for a view that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // An image starts fading in on the first draw after it arrives: draw, let the fade run, draw again.
        root.draw(new Canvas(bitmap));
        settle(10);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens/ec");
        // mkdirs creates target/screens/ec on first use and does nothing when it already exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void texts(View view, StringBuilder into) {
        // Buttons and edit fields are TextView subclasses and are captured too. isShown checks
        // every ancestor, so texts inside hidden groups are left out even though those groups are
        // still walked.
        if (view instanceof TextView && view.isShown()) {
            into.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
