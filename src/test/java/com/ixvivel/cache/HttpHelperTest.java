package com.ixvivel.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.cache.model.ApiResponse;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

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

    /** A POST through HttpHelper reaches the stub server (path kept, host replaced) and the reply comes back to the listener. */
    @Test
    public void postCustomFixedParams_reachesServerAndReportsToListener() throws Exception {
        BackendServer server = new BackendServer().start(0);
        server.route("/net/echo", request -> request.params);
        System.setProperty("server.url", server.url());
        final String[] reply = new String[1];
        try {
            HttpParams params = new HttpParams();
            params.put("mobile", "13800000000", new boolean[0]);
            HttpHelper.postCustomFixedParams("https://api.example/net/echo", params, 7, new ResponseListener() {
                public void onAfter(String response, Exception e, int requestCode) {}
                public void onBefore(BaseRequest request, int requestCode) {}
                public void handleNetErr(Call call, Response response, Exception e, int requestCode) {
                    reply[0] = "error " + e;
                }
                public void upProgress(long c, long t, float p, long s, int requestCode) {}
                public void onSuccess(String response, int requestCode) {
                    reply[0] = requestCode + " " + response;
                }
                public void onCacheSuccess(String response, Call call, int requestCode) {}
                public void onCacheError(Call call, Exception e, int requestCode) {}
                public boolean disableListener() {
                    return false;
                }
            });
            for (int i = 0; i < 500 && reply[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            System.clearProperty("server.url");
            server.stop();
        }
        assertNotNull(reply[0]);
        assertTrue(reply[0], reply[0].startsWith("7 "));
        ApiResponse response = JSON.parseObject(reply[0].substring(2), ApiResponse.class);
        assertEquals(200, response.getCode());
        assertEquals("13800000000", JSONObject.parseObject(response.getData()).getString("mobile"));
    }
}
