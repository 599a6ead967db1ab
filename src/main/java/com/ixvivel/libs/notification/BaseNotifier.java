/*
 * Fills one NotificationCompat.Builder per instance and posts it under notificationId; it can also
 * play sound and vibration without posting. A subclass first calls notifyWithIntent or
 * notifyWithPendingIntent to fill the builder, may add more to the same builder, then calls show.
 * Per-call sound and vibrate requests also need the settingSound and settingVibrate preferences,
 * which the constructor reads once. A preference change therefore reaches only notifiers created
 * afterwards. notifyWithIntent and the subclass share NotifyThrottle.lastNotifyTime to hold back
 * alerts that come within two seconds of each other.
 */
package com.ixvivel.libs.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.ixvivel.libs.util.SharedPrefsHelper;

@SuppressLint("NewApi")
public class BaseNotifier {
    private Notification notification;
    private NotificationManager notificationManager;
    private Context context;
    /**
     * Starts true, then the constructor overwrites it from preferences. It stays fixed for this
     * instance.
     */
    private boolean soundEnabled = true;
    private boolean vibrateEnabled = true;
    protected int notificationId;
    /**
     * Settings stay on this builder across calls. Reusing an instance keeps earlier values such as
     * the content intent or large icon.
     */
    protected NotificationCompat.Builder builder;

    public BaseNotifier(Context context, int notificationId) {
        super();
        this.notificationId = notificationId;
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(this.context);

        soundEnabled = SharedPrefsHelper.make(this.context).getBooleanData("settingSound", true);
        vibrateEnabled = SharedPrefsHelper.make(this.context).getBooleanData("settingVibrate", true);
    }

    protected void show() {
        this.notification = builder.build();
        notification.iconLevel = 1000;
        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        this.notificationManager.notify(notificationId, this.notification);
    }

    /**
     * Only fills the builder, and show must follow to post it. Unlike notifyWithIntent, it always
     * sets defaults, with no two-second check and no update of lastNotifyTime. The soundEnabled
     * parameter shadows the field, hence this.soundEnabled below.
     */
    protected void notifyWithPendingIntent(PendingIntent pendingIntent, int smallIcon, int largeIcon, String ticker, String title,
                                           String content, boolean soundEnabled, boolean vibrate, boolean lights) {
        this.builder.setContentIntent(pendingIntent);
        this.builder.setSmallIcon(smallIcon);
        this.builder.setTicker(ticker);
        // -1 means no large icon; any other value is decoded as a drawable resource id.
        if (largeIcon != -1) {
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            localOptions.inScaled = true;
            Bitmap localBitmap = BitmapFactory.decodeResource(this.context.getResources(), largeIcon, localOptions);
            this.builder.setLargeIcon(localBitmap);
        }
        this.builder.setContentTitle(title);
        this.builder.setContentText(content);
        this.builder.setWhen(System.currentTimeMillis());
        this.builder.setAutoCancel(true);

        this.builder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Sound and vibration each need both the call's flag and the stored preference, while
        // lights need only the flag. For example, sound true, vibrate true, lights false and
        // settingSound false give DEFAULT_VIBRATE alone.
        int defaults = 0;
        if (soundEnabled && this.soundEnabled) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate && vibrateEnabled) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        this.builder.setDefaults(defaults);
    }

    protected void notifyWithIntent(Intent intent, int smallIcon, int largeIcon, String ticker, String title, String content,
                                    boolean soundEnabled, boolean vibrate, boolean lights) {
        // A null intent leaves any content intent already on the builder in place.
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code comes from uptime, so successive notifications usually get distinct
            // PendingIntents instead of FLAG_UPDATE_CURRENT overwriting one shared PendingIntent.
            PendingIntent localPendingIntent = PendingIntent.getActivity(this.context, (int) SystemClock.uptimeMillis(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            this.builder.setContentIntent(localPendingIntent);
        }

        if (largeIcon != -1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            Bitmap localBitmap = BitmapFactory.decodeResource(this.context.getResources(), largeIcon, options);
            this.builder.setLargeIcon(localBitmap);
        }
        this.builder.setTicker(ticker);
        this.builder.setSmallIcon(smallIcon);
        this.builder.setContentTitle(title);
        this.builder.setContentText(content);
        this.builder.setWhen(System.currentTimeMillis());
        this.builder.setAutoCancel(true);
        this.builder.setPriority(NotificationCompat.PRIORITY_MAX);

        int defaults = 0;
        if (soundEnabled && this.soundEnabled) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate && vibrateEnabled) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        // Within two seconds of the last notification or sound-only alert, setDefaults is skipped
        // and the builder keeps its earlier defaults. For example, a message 1500 ms after another
        // gets no new sound, vibration or lights from here.
        if (System.currentTimeMillis() - NotifyThrottle.lastNotifyTime > 2000) {
            this.builder.setDefaults(defaults);
        }
        // The time is updated even when the alert was held back. Messages arriving less than two
        // seconds apart therefore stay quiet until a gap longer than two seconds occurs.
        NotifyThrottle.lastNotifyTime = System.currentTimeMillis();
    }

    /**
     * 播放声音和震动，不显示通知。sound、vibrate是本次是否震动和声音的参数，如果系统设置不震动、不声音，则本次也不震动、不声音。
     */
    protected void playSoundAndVibrate(boolean sound, boolean vibrate) {
        if (sound && soundEnabled) {
            // Plays the device's default notification sound once as a Ringtone, without posting
            // anything.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(this.context.getApplicationContext(),
                    defaultSoundUri);
            if (r != null) { // null when the sound can't be opened (e.g. set to none)
                r.play();
            }
        }
        if (vibrate && vibrateEnabled) {
            Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 500 ms; Android requires the VIBRATE permission for this.
            vibrator.vibrate(500);
        }
    }

    public void clear(int id) {
        // Cancels any id passed in, not only this notifier's notificationId.
        this.notificationManager.cancel(id);
    }

    public void clearAll() {
        // Cancels every notification this app has posted, not just this instance's.
        this.notificationManager.cancelAll();
    }

}
