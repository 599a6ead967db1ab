package com.ixvivel.cache;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lzy.okgo.model.HttpParams;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelperTest {

    /** Mode 3 signing: MD5 of key + sorted non-empty "kv" pairs + secret, upper case; fkey is the key. */
    @Test
    public void customSignRequestParamsEC_signsSortedParamsWithKeyAndSecret() throws Exception {
        HttpHelper.getInstance().setAppkeyandAppsecret("K1", "S1");
        HttpParams params = new HttpParams();
        params.put("vid", "42");
        params.put("empty", "");
        params.put("app", "xht");

        params = HttpHelper.customSignRequestParamsEC(params);

        String rstr = params.urlParamsMap.get("rstr").get(0);
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("K1" + "appxht" + "retype2" + "rstr" + rstr + "vid42" + "S1").getBytes(StandardCharsets.UTF_8))))
                .toUpperCase();
        assertEquals(expected, params.urlParamsMap.get("sign").get(0));
        assertEquals("K1", params.urlParamsMap.get("fkey").get(0));
    }
}
