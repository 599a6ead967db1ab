/*
 * Maps a screen size to the index of the nearest row in a fixed resolution table, chosen by width
 * and then by height among rows whose width matches exactly.
 */
package com.ixvivel.libs.util;

public class ScreenResolution {
    /**
     * Rows are {width, height} in ascending width order; getScreenWHType relies on that order to
     * stop once the width distance starts growing.
     */
    private static int[][] screenSizes = {
            {240,320},  // 0
            {320,480},  // 1
            {360,480},  // 2
            {480,800},  // 3
            {480,854},  // 4
            {540,960},  // 5
            {640,960},  // 6
            {720,1280}, // 7
            {800,1280}, // 8
            {1080,1920},// 9
            {1440,2560} // 10
    };

    /**
     * 计算并获取Screen 相对0 的宽和高
     * @param screenWidth   宽度
     * @param screenHeight  高度
     * @return  0 为屏幕标准宽高比较小 的分类
     *          10 为屏幕标准宽高比最大的分类
     */
    public static int getScreenWHType(int screenWidth, int screenHeight) {
        float wRatio, hRatio;       // 存放宽、高一维 比限制值大1 的比例
        float WRatioMin = 100000;   // 定义很大的阈值，只要宽度比例差不大于该阈值就继续循环
        float HRatioMin = 100000;   // 定义很大的阈值，只要高度比例差不大于该阈值就继续循环
        // Example: width 600 gives distances 1.5, 0.875, 0.667, 0.25, 0.25, 0.111, 0.0625, then
        // 0.167 at index 7, which is larger, so 6 is returned; 480x854 matches widths at 3 and 4,
        // and index 4's height distance 0 makes index 5 return 4.
        for (int i = 0; i < screenSizes.length; i++) {
            wRatio = ((float) screenWidth / screenSizes[i][0]) - 1;
            LogUtil.e("screen", i + " wRatio = " + wRatio);
            if (Math.abs(wRatio) > WRatioMin){
                LogUtil.e("screen", "w i = " + (i - 1));

                return i-1; // 表示分辨率差不多，直接用 以前 的分辨率。
            }else if (Math.abs(wRatio) != 0){   // 如果不是没有相差，则证明可能没有找到
                WRatioMin = Math.abs(wRatio);   // 记录当前最小的宽度比例差

            }else {     // 表示找到了相差为 0 的分辨率
                hRatio = ((float) screenHeight / screenSizes[i][1]) - 1;
                LogUtil.e("screen", i + " hRatio = " + hRatio);
                if (Math.abs(hRatio) > HRatioMin){
                    LogUtil.e("screen", "h i = " + (i-1));
                    return i-1; // 表示分辨率差不多，直接用 以前 的分辨率。
                } else {
                    // 一维宽、高都精确的情况下才可能执行到这里，直到找到宽度精确且高度相对最小的
                    HRatioMin = Math.abs(hRatio);
                    WRatioMin = Math.abs(wRatio);
                }
                continue;
            }
        }
        LogUtil.e("screen", "执行到这里，表示最大的分辨率 10 ");
        // Reached when the distance never grows, as for any width of 1440 or more.
        return 10;  // 如果执行到这里，表示最大的分辨率
    }
}
