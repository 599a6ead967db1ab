/*
 * Guards against a progress timer outliving the service. One download of a missing file is started
 * twice, with start ids 1 and 2, and the service is then destroyed. The shared notification
 * manager is cleared after a first wait and checked after a second one. Only a notification posted
 * during the final 2.5 seconds can make the count non-zero.
 */
package com.ixvivel.libs.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ixvivel.ec.BackendRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Started twice, then destroyed mid-download: no progress timer is left to post its notification again. */
    @Test
    public void destroyLeavesNoProgressTimer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        // The request goes to the class-rule backend, and the file would be saved in the app's
        // cache directory.
        Intent download = new Intent(app, UpdateService.class).putExtra("requestUrl", backend.server.url() + "/missing.apk")
                .putExtra("downloadid", 7).putExtra("savePath", app.getCacheDir().getPath()).putExtra("saveName", "update.apk");
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, download).create();
        service.startCommand(0, 1);
        // The second start makes two start commands share one service instance before destroy.
        service.startCommand(0, 2);
        service.destroy();
        // Real time passes so background threads run; whatever they posted before cancelAll is
        // discarded and not counted.
        Thread.sleep(2000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();

        // Anything still posting after destroy would show up in this window.
        Thread.sleep(2500);
        assertEquals(0, shadowOf(notifications).size());
    }
}
