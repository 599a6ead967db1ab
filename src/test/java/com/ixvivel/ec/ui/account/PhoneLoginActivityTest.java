/*
 * Runs PhoneLoginActivity against the stub server. sendCode fills in the phone number, taps the
 * send-code link, waits for the success toast and then reads the code the server recorded for that
 * number. One test enters that code and expects the app to be logged in with uid 10001 and
 * MainActivity started. The other enters a different code and expects the error toast and no new
 * screen.
 */
package com.ixvivel.ec.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ixvivel.ec.ECApplication;
import com.ixvivel.ec.MainActivity;
import com.ixvivel.ec.R;

import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ixvivel.ec.Idle.waitFor;
import com.ixvivel.ec.BackendRule;

/** Phone login against the stub server: the code it sent logs in, another code is refused. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void sentCodeLogsIn() {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // The two tests use different numbers, so their codes never collide in the server's code
        // map.
        String code = sendCode(login, "13800138000");
        ((TextView) login.findViewById(R.id.act_login_edt_msg_code)).setText(code);
        login.findViewById(R.id.act_login_btn_ok).performClick();
        ECApplication app = (ECApplication) login.getApplication();
        // The login answer arrives asynchronously, so the test polls the application's flag.
        waitFor(() -> app.loggedIn);
        assertEquals("10001", app.userInfo.getXn().getUid());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefused() {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        String code = sendCode(login, "13900139000");
        ((TextView) login.findViewById(R.id.act_login_edt_msg_code)).setText(code.equals("111111") ? "222222" : "111111");
        login.findViewById(R.id.act_login_btn_ok).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static String sendCode(PhoneLoginActivity login, String phone) {
        ((TextView) login.findViewById(R.id.act_login_edt_phone)).setText(phone);
        login.findViewById(R.id.act_login_tv_get_msg_code).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stub server keeps its sent codes in its state map under "core.codes", keyed by phone
        // number.
        return ((Map<String, String>) backend.server.state.get("core.codes")).get(phone);
    }

}
