/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. It also
 * checks whether a URL's host falls within a list of cookie-style domains.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.List;

/**
 * 网络状态
 */
public class NetworkUtils {

    /** 有可用网络（任意类型） */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Available and connected are separate checks: a network can be available yet not
        // connected, so callers pick the one they need.
        return info != null && info.isAvailable();
    }

    /** 网络已连接（任意类型） */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 当前连接的是 wifi */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 网址的主机在这些 cookie 域名之内（".a.example" 含 a.example 及其子域名） */
    public static boolean isOnDomains(String url, List<String> domains) {
        // A null url, or one without a host such as a relative path, yields false.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String domain : domains) {
            String name = (domain.startsWith(".") ? domain.substring(1) : domain).toLowerCase();
            // Requiring the dot before the suffix stops "xa.example" from matching "a.example";
            // "b.a.example" matches through endsWith and "a.example" through equals. Both sides
            // are lowercased, so case does not matter.
            if (host.equals(name) || host.endsWith("." + name)) {
                return true;
            }
        }
        return false;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give null, which every caller treats as
        // false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
