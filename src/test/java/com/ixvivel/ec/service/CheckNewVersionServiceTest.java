/*
 * Sets the installed versionName through the package manager's shadow, creates
 * CheckNewVersionService, waits until it stops itself, and then checks whether an
 * UpdateDialogActivity was started. The first test follows the dialog's confirm button into
 * UpdateService and runs two start commands. It then checks that one complete APK download occurs,
 * that the progress notification is removed, and that the installer is started only once. All
 * tests share the class-level backend. The one that needs a different answer starts its own
 * server, points server.url at it, and restores the shared URL in finally.
 */
package com.ixvivel.ec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ixvivel.ec.R;
import com.ixvivel.ec.model.VersionInfo;
import com.ixvivel.ec.ui.UpdateDialogActivity;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static com.ixvivel.ec.Idle.waitFor;
import com.ixvivel.ec.BackendRule;
import server.BackendServer;

/** The version check against the stub server, whose latest version is 1.10. */
@RunWith(RobolectricTestRunner.class)
public class CheckNewVersionServiceTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** 1.0 sorts before 1.10: the dialog opens with the server's version, then the update runs. */
    @Test
    public void olderVersionOpensTheDialogAndUpdates() throws Exception {
        Application app = installedVersion("1.0");
        ServiceController<CheckNewVersionService> check = Robolectric.buildService(CheckNewVersionService.class).create();
        // The service stops itself once the check is over, so after this wait the started
        // activity, or its absence, is final.
        waitFor(() -> shadowOf(check.get()).isStoppedBySelf());
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());
        VersionInfo version = (VersionInfo) dialog.getSerializableExtra("version");
        assertEquals("1.10", version.getVersion());
        // The download URL must be the server's file URL for the APK; version.getSize is later
        // compared with the written file's length.
        assertEquals(backend.server.fileUrl("update_app.apk"), version.getDownload_url());

        // "立即更新" downloads the APK with a progress notification, then hands it to the installer and drops the notification
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage was reported as mounted just before, because the download writes under
        // the external storage directory.
        Robolectric.buildActivity(UpdateDialogActivity.class, dialog).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        Intent download;
        do { // past the services the application started
            download = shadowOf(app).getNextStartedService();
        } while (!UpdateService.class.getName().equals(download.getComponent().getClassName()));
        // Start ids 1 and 2 model two taps; the checks that follow require that they still produce
        // a single download.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1).startCommand(0, 2); // tapped twice
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty notification list marks the end of the download, since the progress
        // notification is gone once the file is handed to the installer.
        waitFor(() -> shadowOf(notifications).size() == 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "jky/update_app.apk");
        // A length equal to the size in the server's version info shows the whole file was
        // written.
        assertEquals(version.getSize(), apk.length());
        Thread.sleep(1000); // one download alone: no second one ends and starts the installer again
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Parts compare as numbers: 1.9 sorts before 1.10. */
    @Test
    public void oneDigitPartSortsBeforeTwoDigits() {
        // Compared as plain strings, "1.9" would sort after "1.10" because '9' is greater than
        // '1'; the dialog opening shows that each part is compared as a number, 9 against 10.
        Application app = installedVersion("1.9");
        ServiceController<CheckNewVersionService> check = Robolectric.buildService(CheckNewVersionService.class).create();
        waitFor(() -> shadowOf(check.get()).isStoppedBySelf());
        assertEquals(UpdateDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A success answer without data stops the check and opens nothing. */
    @Test
    public void answerWithoutDataOpensNothing() throws Exception {
        // start(0) lets the system pick a free port; the version route's handler returns null,
        // which per the test's description reaches the service as a success answer without data.
        BackendServer empty = new BackendServer().start(0);
        empty.route("/common/config/check_version", request -> null);
        System.setProperty("server.url", empty.url());
        try {
            Application app = installedVersion("1.0");
            ServiceController<CheckNewVersionService> check = Robolectric.buildService(CheckNewVersionService.class).create();
            waitFor(() -> shadowOf(check.get()).isStoppedBySelf());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Restored in finally, so a failure inside the try cannot leave later tests pointing
            // at a stopped server.
            System.setProperty("server.url", backend.server.url());
            empty.stop();
        }
    }

    @Test
    public void sameVersionOpensNothing() {
        // The same version as the server's 1.10, so no dialog is opened.
        Application app = installedVersion("1.10");
        ServiceController<CheckNewVersionService> check = Robolectric.buildService(CheckNewVersionService.class).create();
        waitFor(() -> shadowOf(check.get()).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Edits the package info the shadow package manager holds for this app, so the app reads the
     * given name as its own version; the application is returned for reading started activities.
     */
    private static Application installedVersion(String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
        return app;
    }

}
