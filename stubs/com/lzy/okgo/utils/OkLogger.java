/*
 * Stand-in for OkGo 2.x's com.lzy.okgo.utils.OkLogger (not served): the switch for the stand-in's own
 * log of failed requests.
 */
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {
    private static boolean isLogEnable = false;

    public static void debug(boolean enable) {
        isLogEnable = enable;
    }

    public static void e(Throwable t) {
        if (isLogEnable) Log.e("OkGo", "request failed", t);
    }
}
