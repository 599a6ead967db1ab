/*
 * Reports whether either of two fixed package names is installed, asking the package manager for
 * each in order and stopping at the first one found.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装应用检测
 */
public class AppUtils {

    /** 手机QQ 或 TIM 已安装 */
    public static boolean isQQClientAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : new String[]{"com.tencent.mobileqq", "com.tencent.tim"}) {
            try {
                // Only whether this lookup throws matters, so flags 0 ask for no extra package
                // info.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        return false;
    }
}
