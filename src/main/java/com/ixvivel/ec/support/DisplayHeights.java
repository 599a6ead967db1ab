/*
 * Works out a video area height from the screen width in pixels and a width:height ratio string.
 */
package com.ixvivel.ec.support;

import android.content.Context;

/**
 * 详情页视频区高度：按屏幕宽度和视频比例（"16:9"、"1:1"、"4:5"，宽:高）计算。
 */
public class DisplayHeights {

    /** 视频区平常的高度：16:9 */
    public static int getNormalHeight(Context context) {
        return getHeightByRatio(context, "16:9");
    }

    /** 按比例铺满屏幕宽度时的高度；比例缺失或无法识别时按 16:9 */
    public static int getHeightByRatio(Context context, String ratio) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int w = 16;
        int h = 9;
        try {
            String[] parts = ratio.split(":");
            w = Integer.parseInt(parts[0].trim());
            h = Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            // 保持 16:9
        }
        // Multiplying before dividing keeps precision, and the integer division then truncates. A
        // width of 1080 at 16:9 gives 9720/16 = 607; at 4:5 it gives 5400/4 = 1350.
        return width * h / w;
    }
}
