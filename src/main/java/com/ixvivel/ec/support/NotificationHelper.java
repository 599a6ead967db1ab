/*
 * Checks whether the app may post notifications, and opens this app's system details page so the
 * user can change that.
 */
package com.ixvivel.ec.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 通知权限：是否打开，以及跳到本应用的设置页去打开
 */
public class NotificationHelper {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void requestPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        // Nothing reports back when the user returns, so callers must call isNotificationEnabled
        // again to learn the outcome.
        activity.startActivity(intent);
    }
}
