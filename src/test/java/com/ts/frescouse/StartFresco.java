/*
 * Walks the whole sample under one class-rule backend. Each drawer entry of the hub is clicked,
 * and an activity it starts is built with all its enabled buttons clicked, a settle after each.
 * show then prints that screen's visible texts and saves a PNG. Entries that start nothing are
 * only printed. buttons and texts walk the view tree depth first, and FrescoSampleTest reuses
 * settle.
 */
package com.ts.frescouse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.frescouse.sample.R;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import com.ixvivel.ec.BackendRule;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the Fresco sample program (not a test: the normal test run leaves Start* out):
 * mvn test -Dtest=StartFresco
 * Starts the backend stand-in as the http proxy the sample's image URLs go through, opens the hub with
 * FrescoAPP as the application, uses each drawer entry, presses each demo's buttons, prints the texts on
 * screen and saves a PNG of each screen under target/screens/fresco/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrescoAPP.class)
public class StartFresco {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void start() throws Exception {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        show(hub, "hub");
        ListView drawer = hub.findViewById(com.app.res.R.id.navdrawer);
        for (int position = 0; position < drawer.getCount(); position++) {
            drawer.performItemClick(drawer.getChildAt(position), position, position);
            // Settling first lets the click's posted work run before the started intent is looked
            // up.
            settle();
            // getNextStartedActivity consumes the intent, so each entry sees only what its own
            // click started.
            Intent next = shadowOf(hub).getNextStartedActivity();
            if (next == null) {
                System.out.println("[hub] entry " + position + " \"" + drawer.getItemAtPosition(position)
                        + "\"" + (ShadowToast.getLatestToast() != null && position == 11 ? " toast: " + ShadowToast.getTextOfLatestToast() : ""));
                continue;
            }
            // The started class is loaded by name and built with the same intent, so its extras
            // reach it.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity demo = Robolectric.buildActivity(screen, next).setup().visible().get();
            // Every Button under the decor view is clicked in tree order; disabled ones are
            // skipped.
            for (Button button : buttons(demo.getWindow().getDecorView(), new java.util.ArrayList<>())) {
                if (button.isEnabled()) {
                    button.performClick();
                    settle();
                }
            }
            // A second pass presses btn_start_anim once more with no settle of its own; show
            // settles before it draws.
            for (Button button : buttons(demo.getWindow().getDecorView(), new java.util.ArrayList<>())) {
                if (button.getId() == R.id.btn_start_anim && button.isEnabled()) {
                    button.performClick();
                }
            }
            show(demo, screen.getSimpleName());
        }
    }

    /**
     * Collects into the list passed in, which is also returned; a Button is added without looking
     * into its children.
     */
    private static java.util.List<Button> buttons(View view, java.util.List<Button> into) {
        if (view instanceof Button) {
            into.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** Lets the image pipeline's threads fetch and decode, running what they post to the main thread. */
    static void settle() throws InterruptedException {
        // 30 rounds give the pipeline's threads about 1.5 s of real sleep. They also advance the
        // main looper's clock by 1.5 s in all, so delayed posts and animations run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.println("[" + name + "]" + texts);
        // Width and height are at least 1 because createBitmap rejects zero sizes, as from a decor
        // view never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // A drawee starts fading a new image in on the first draw after it arrives: draw, let the fade run, draw again.
        root.draw(new Canvas(bitmap));
        settle();
        root.draw(new Canvas(bitmap));
        // The path is relative, so the PNGs land under the directory the test run starts in.
        File dir = new File("target/screens/fresco");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void texts(View view, StringBuilder into) {
        // TextView is tested before ViewGroup, so Buttons, being TextViews, add their labels.
        // isShown drops views that are hidden or under a hidden parent.
        if (view instanceof TextView && view.isShown()) {
            into.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
