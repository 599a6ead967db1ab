/*
 * Reads a channel value from the application's manifest meta-data under a fixed key, and returns
 * an empty string when the key is absent or the lookup fails.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：manifest 中 application 的 meta-data "UMENG_CHANNEL"
 */
public class ChannelUtils {

    /** 未配置时为 "" */
    public static String getUmengChanel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf turns a non-string meta-data value, such as one the manifest
                // stored as a number, into text.
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
