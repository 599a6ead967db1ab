/*
 * Reads this app's own versionCode and versionName from the package manager, falling back to 0 or
 * an empty string if the lookup throws.
 */
package com.ixvivel.libs.util;

import android.content.Context;

/**
 * 应用版本号
 */
public class VersionUtils {

    /** 当前 versionCode，读取失败时为 0 */
    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 当前 versionName，读取失败时为 "" */
    public static String getCurrentVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
