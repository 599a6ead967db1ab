/* Stand-in for the Yixia SDK's com.yixia.common.util.DeviceUtils (not served). */
package com.yixia.common.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
