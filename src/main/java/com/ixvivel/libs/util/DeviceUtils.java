/*
 * Returns the device's ANDROID_ID secure setting, read from the content resolver on every call.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识
 */
public class DeviceUtils {

    /** 设备唯一标识（ANDROID_ID） */
    public static String getDeviceUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
