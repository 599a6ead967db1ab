/*
 * Collects text, icons, click target, alert flags and a layout style through chained setters; send
 * then fills the inherited builder and posts it. send passes the common fields to notifyWithIntent
 * or notifyWithPendingIntent according to intentType. It then applies the style-specific settings
 * to the same builder and finally calls show. The settingNotify preference, read once in the
 * constructor, turns both send and sendOnlySoundAndVibrate into no-ops when false. Icon defaults
 * come from IconConfig at construction time.
 */
package com.ixvivel.libs.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ixvivel.libs.util.SharedPrefsHelper;

import java.util.List;

public class NotificationBuilder extends BaseNotifier {
    /**
     * When false, nothing is posted or played by this instance.
     */
    private boolean notifyEnabled = true;

    /**
     * Kept here because BaseNotifier's context is private; used to decode picResId.
     */
    private Context context;

    private String ticker; // 提示文本
    private String title; // 标题
    private String content; // 详细信息
    /**
     * Any other value skips both notify methods. show then builds the notification without the
     * icon, text or defaults those methods set.
     */
    private int intentType = 2; // 1：pendingIntent，2：intent
    private Intent intent;
    private PendingIntent pendingIntent;

    /**
     * send also handles 6, a progress bar that is silent at low priority. Any other number adds no
     * style.
     */
    private int style = 1; // 1：普通样式 2：多行文本样式 3：大文本样式 4：大图样式 5：仪表盘样式
    private Bitmap bitmap; // 大图样式的大图
    private List<String> contentLines; // 多行文本样式的多行文本内容
    private RemoteViews remoteViews; // 仪表盘样式的布局
    private int progressMax; // 仪表盘样式进度条的最大值
    private int progress; // 仪表盘样式进度条的当前值
    private boolean indeterminate = false; // 仪表盘样式进度条的模式是否为不确定

    private boolean sound = true; // 本次通知栏是否有声音提示（如果手机总设置有没声音，则没声音）
    private boolean vibrate = true; // 本次通知栏是否有震动提示（如果手机总设置有没震动，则没震动）
    private boolean lights = true; // 本次通知栏是否有灯光提示
    private int smallIcon = IconConfig.INSTANCE.getSmallIcon(); // 通知栏中小图标（通知栏显示的小图标样式），本次通知的参数如果没有传，取默认的参数
    private int smallIconBar = IconConfig.INSTANCE.getSmallIconBar(); // 通知栏中小图标（通知上显示的小图标样式），本次通知的参数如果没有传，取默认的参数
    private int largeIcon = IconConfig.INSTANCE.getLargeIcon(); // 通知栏中图标（各种显示的大图标样式），本次通知的参数如果没有传，取默认的参数
    /**
     * Drawable resource decoded for style 4 when no usable bitmap was set; only values above 0 are
     * used.
     */
    private int picResId;

    public NotificationBuilder(Context context) {
        // Uptime becomes the id, so each builder usually posts its own notification instead of
        // replacing an earlier one.
        this(context, (int) SystemClock.uptimeMillis());
    }

    public NotificationBuilder(Context context, int notificationId) {
        super(context, notificationId);
        this.context = context;
        notifyEnabled = SharedPrefsHelper.make(context).getBooleanData("settingNotify", true);
    }

    private int resolveSmallIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 and up use smallIconBar, and older versions use smallIcon.
            return smallIconBar;
        } else {
            return smallIcon;
        }
    }

    public NotificationBuilder isLights(boolean lights) {
        this.lights = lights;
        return this;
    }

    /**
     * Sound and vibrate also depend on the preferences BaseNotifier read, while lights depend only
     * on this flag.
     */
    public NotificationBuilder isSound(boolean sound) {
        this.sound = sound;
        return this;
    }

    public NotificationBuilder isVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    /**
     * 发送消息
     */
    public void send() {
        if (!notifyEnabled) {
            return;
        }
        if (TextUtils.isEmpty(ticker)) {
            // An empty or null ticker falls back to title.
            ticker = title;
        }
        int resolvedSmallIcon = resolveSmallIcon();
        if (intentType == 2) {
            notifyWithIntent(intent, resolvedSmallIcon, largeIcon, ticker, title,
                    content, sound, vibrate, lights);
        } else if (intentType == 1) {
            notifyWithPendingIntent(pendingIntent, resolvedSmallIcon, largeIcon,
                    ticker, title, content, sound, vibrate, lights);
        }

        // Style 1 adds nothing beyond the common fields.
        if (style == 1) { // 普通样式

        } else {
            NotificationCompat.Style localStyle;
            if (style == 3) { // 大文本样式（可以使通知信息仅指定行数内展示在通知上，超出部分展开比再点开）
                localStyle = new NotificationCompat.BigTextStyle();
                ((NotificationCompat.BigTextStyle) localStyle).setBigContentTitle(title).bigText(content);
                builder.setStyle(localStyle);
            } else {
                if (style == 2) { // 多行文本样式（和大文本样式一样，但会把指定的多行文本显示出来），备注：写法不一样，其他和上面大文本样式一样
                    // A null or empty list sets no style, so the notification shows as plain.
                    if (contentLines != null && contentLines.size() > 0) {
                        localStyle = new NotificationCompat.InboxStyle();
                        for (String str : contentLines) {
                            ((NotificationCompat.InboxStyle) localStyle).addLine(str);
                        }
                        ((NotificationCompat.InboxStyle) localStyle).setSummaryText("["+ contentLines.size() +""+ title);
                        builder.setStyle(localStyle);
                    }
                } else if (style == 4) { // 大图样式（要展开才显示的大图片）
                    localStyle = new NotificationCompat.BigPictureStyle();
                    // A recycled bitmap cannot be drawn, so picResId is decoded instead. The
                    // result is stored in the field and reused by later sends.
                    if (bitmap == null || bitmap.isRecycled()) {
                        if (picResId > 0) {
                            BitmapFactory.Options localOptions = new BitmapFactory.Options();
                            localOptions.inScaled = true;
                            // A sample size of 2 halves width and height, leaving a quarter of the
                            // pixels.
                            localOptions.inSampleSize = 2;
                            bitmap = BitmapFactory.decodeResource(context.getResources(), picResId, localOptions);
                        }
                    }
                    ((NotificationCompat.BigPictureStyle) localStyle).bigPicture(bitmap);
                    ((NotificationCompat.BigPictureStyle) localStyle).setBigContentTitle(title);
                    builder.setStyle(localStyle);
                } else {
                    if (style == 5) { // 仪表盘样式（显示为布局）
                        // Without remoteViews, style 5 keeps the standard layout.
                        if (remoteViews != null) {
                            builder.setContent(remoteViews);
                        }
                    } else {
                        if (style == 6) { // 加载进度样式
                            builder.setProgress(progressMax, progress, indeterminate);
                            // Runs after the notify method, so it overrides the defaults and the
                            // PRIORITY_MAX set there. A progress notification still moves
                            // lastNotifyTime, so a real alert within two seconds of it stays
                            // silent.
                            builder.setDefaults(0); // 清除声音和震动
                            builder.setPriority(NotificationCompat.PRIORITY_LOW); // 设置为低优先级
                        }
                    }
                }
            }
        }
        show();
    }

    /**
     * 仅播放声音和震动，不显示通知。距上次通知超过2秒时才播放
     */
    public void sendOnlySoundAndVibrate() {
        if (!notifyEnabled) {
            return;
        }
        // Shares the time window with notifyWithIntent. For example, a send at t=0 and this call
        // at t=1500 ms play nothing, since 1500 is not above 2000, yet the time still moves to
        // 1500.
        if (System.currentTimeMillis() - NotifyThrottle.lastNotifyTime > 2000) {
            playSoundAndVibrate(this.sound, this.vibrate);
        }
        NotifyThrottle.lastNotifyTime = System.currentTimeMillis();
    }

    /**
     * Used only by style 4, and it takes precedence over picResId unless it is null or recycled.
     */
    public NotificationBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public NotificationBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Used only by style 2, with each entry becoming one line.
     */
    public NotificationBuilder setContents(List<String> contentLines) {
        this.contentLines = contentLines;
        return this;
    }

    public NotificationBuilder setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public NotificationBuilder setIntentType(int intentType) {
        this.intentType = intentType;
        return this;
    }

    public NotificationBuilder setLargeIcon(int largeIcon) {
        // -1 turns off the large icon in the notify methods.
        this.largeIcon = largeIcon;
        return this;
    }

    public NotificationBuilder setNotifityStyle(int style) {
        this.style = style;
        return this;
    }

    public NotificationBuilder setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        return this;
    }

    public NotificationBuilder setPicRes(int picRes) {
        this.picResId = picRes;
        return this;
    }

    public NotificationBuilder setProgress(int progressMax, int progress, boolean indeterminate) {
        // Used only by style 6. With indeterminate true, the bar shows ongoing activity instead of
        // progress out of progressMax.
        this.progressMax = progressMax;
        this.progress = progress;
        this.indeterminate = indeterminate;
        return this;
    }

    public NotificationBuilder setRemoteViews(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
        return this;
    }

    public NotificationBuilder setSmallIcon(int smallIcon) {
        // Overrides the IconConfig default for this builder only. On API 21 and up smallIconBar is
        // shown instead.
        this.smallIcon = smallIcon;
        return this;
    }

    public NotificationBuilder setSmallIconBar(int smallIconBar) {
        this.smallIconBar = smallIconBar;
        return this;
    }

    public NotificationBuilder setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    public NotificationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }
}
