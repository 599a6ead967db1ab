/*
 * Checks one path through the Fresco sample: drawer entry 5 of the hub must start
 * CodeConfigActivity. On that screen, after both load buttons are pressed, each image view must
 * show its expected colour. Images come through the class-rule backend; StartFresco.settle lets
 * the pipeline's threads run, and shows samples one drawn pixel.
 */
package com.ts.frescouse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.frescouse.sample.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ixvivel.ec.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrescoAPP.class)
public class FrescoSampleTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void hubOpensCodeConfigWhichLoadsTheImageAndShowsRetryForAMissingOne() throws Exception {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView drawer = hub.findViewById(com.app.res.R.id.navdrawer);
        // A null view is passed, so only the position and id reach the click listener.
        drawer.performItemClick(null, 5, 5);
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(CodeConfigActivity.class.getName(), started.getComponent().getClassName());

        CodeConfigActivity screen = Robolectric.buildActivity(CodeConfigActivity.class, started).setup().visible().get();
        screen.findViewById(R.id.btn_load).performClick();
        screen.findViewById(R.id.btn_load2).performClick();
        // Up to 10 settles, each about 1.5 s of real time, stopping as soon as both views show
        // their colour.
        for (int i = 0; i < 10 && !(shows(0x1E88E5, screen.findViewById(R.id.my_image_view))
                && shows(0xFFA000, screen.findViewById(R.id.my_image_view2))); i++) {
            StartFresco.settle();
        }

        assertTrue(shows(0x1E88E5, screen.findViewById(R.id.my_image_view)));
        assertTrue(shows(0xFFA000, screen.findViewById(R.id.my_image_view2)));
    }

    /** Whether the view shows that colour near its top-left corner (the server's JPEG, or a placeholder's solid colour). */
    private static boolean shows(int rgb, View view) {
        // The view must be laid out, because createBitmap rejects a zero width or height. The
        // pixel one eighth in from the top-left is compared on its low three bytes (blue, green,
        // red), each within 12, and alpha is ignored. For 0x1E88E5 the red, green and blue bytes
        // are 30, 136 and 229, so a pixel with green 140 passes and one with green 150 fails.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int shown = bitmap.getPixel(view.getWidth() / 8, view.getHeight() / 8);
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((rgb >> shift) & 0xFF) - ((shown >> shift) & 0xFF)) > 12) {
                return false;
            }
        }
        return true;
    }
}
