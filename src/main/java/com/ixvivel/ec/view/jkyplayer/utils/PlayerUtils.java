/*
 * Stateless helpers for the player: formats playback time and checks the active network through
 * ConnectivityManager.
 */
package com.ixvivel.ec.view.jkyplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * 播放器用的时间格式和网络状态
 */
public class PlayerUtils {

    /** 毫秒转为 "mm:ss"，满一小时为 "h:mm:ss" */
    public static String converLongTimeToStr(long timeMs) {
        // Example: 3725000 ms is 3725 s, which gives hours 1, minutes 2 and seconds 5, so
        // "1:02:05"; 65000 ms gives "01:05". Locale.US keeps the digits ASCII.
        long totalSeconds = timeMs / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** 有已连接的网络 */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 当前连接的是移动网络 */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // False when the active network is not connected or is of another type, such as Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service is missing or there is no active network; both callers
        // treat null as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
