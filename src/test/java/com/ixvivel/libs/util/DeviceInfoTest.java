/*
 * Builds DeviceInfo on the plain Application and reads the Wi-Fi name that the shadowed system
 * reports. The phone info JSON must parse, and its wifiSsid must equal that name with every double
 * quote removed.
 */
package com.ixvivel.libs.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoTest {

    /** Off Wi-Fi getSSID gives "<unknown ssid>" without quotes: the JSON still parses and holds it. */
    @Test
    public void phoneInfoJsonParsesWithoutWifi() {
        DeviceInfo info = new DeviceInfo(RuntimeEnvironment.getApplication());
        assertEquals(info.getWifiName().replace("\"", ""), JSON.parseObject(info.getPhoneInfoJson()).getString("wifiSsid"));
    }
}
