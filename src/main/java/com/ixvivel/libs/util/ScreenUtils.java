/*
 * Caches the display's pixel width and height from the first context passed to getInstance; width
 * and screenWidth hold the same value.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenUtils {

    private static ScreenUtils instance;

    public int width;
    public int screenWidth;
    public int height;

    private ScreenUtils(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = screenWidth = dm.widthPixels;
        height = dm.heightPixels;
    }

    /**
     * The metrics are read once; later calls ignore their context and return the first values.
     */
    public static ScreenUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtils(context);
        }
        return instance;
    }
}
