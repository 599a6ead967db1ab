/*
 * Checks HttpHelper's request signing against the locally run backend. One test recomputes a mode
 * 3 signature by hand; the other sends a real request and inspects the Call that the failure
 * callback receives.
 */
package com.ixvivel.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.ixvivel.ec.Idle.waitFor;

import android.app.Application;

import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.ec.BackendRule;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.Call;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelperTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Mode 3 signing: MD5 of key + sorted non-empty "kv" pairs + secret, upper case; fkey is the key. */
    @Test
    public void customSignRequestParamsEC_signsSortedParamsWithKeyAndSecret() throws Exception {
        // Key and secret go onto the shared instance that the static signing method is expected to
        // read them from.
        HttpHelper.getInstance().setAppkeyandAppsecret("K1", "S1");
        HttpParams params = new HttpParams();
        params.put("vid", "42");
        // The empty value is there to show that empty parameters are left out of the signed
        // string.
        params.put("empty", "");
        params.put("app", "xht");

        params = HttpHelper.customSignRequestParamsEC(params);

        // rstr is read back from the signed params because the helper adds it itself, so the
        // expected digest can only be built after signing.
        String rstr = params.urlParamsMap.get("rstr").get(0);
        // Keys appear in sorted order (app, retype, rstr, vid), each as key followed by value,
        // with retype 2 added by the helper and empty dropped. %032x restores the leading zeros
        // BigInteger drops, keeping 32 hex digits.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("K1" + "appxht" + "retype2" + "rstr" + rstr + "vid42" + "S1").getBytes(StandardCharsets.UTF_8))))
                .toUpperCase();
        assertEquals(expected, params.urlParamsMap.get("sign").get(0));
        assertEquals("K1", params.urlParamsMap.get("fkey").get(0));
    }

    /** The get wrapper given no params still sends the mode 1 sign it made for them. */
    @Test
    public void getWithoutParamsSendsTheSign() {
        HttpHelper.getInstance().setAppkeyandAppsecret("K1", "S1");
        Call[] answered = new Call[1];
        // A dynamic proxy implements every ResponseListener method: it records the Call passed to
        // handleNetErr and answers false for boolean methods and null for all others.
        ResponseListener listener = (ResponseListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ResponseListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("handleNetErr")) {
                        answered[0] = (Call) args[0];
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });

        // Null params and an unrouted path: the test relies on the request ending in handleNetErr,
        // whose Call still carries the query the wrapper built.
        HttpHelper.get(backend.server.url() + "/unrouted", null, 1, listener);

        // waitFor pumps the main looper until the callback has stored its Call.
        waitFor(() -> answered[0] != null);
        assertNotNull(answered[0].request().url().queryParameter("sign"));
    }
}
