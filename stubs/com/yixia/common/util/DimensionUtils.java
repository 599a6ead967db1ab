/* Stand-in for the Yixia SDK's com.yixia.common.util.DimensionUtils (not served). */
package com.yixia.common.util;

import android.content.Context;

public class DimensionUtils {

    public static int dipToPX(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
