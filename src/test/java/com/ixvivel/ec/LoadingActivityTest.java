package com.ixvivel.ec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixvivel.ec.model.data.UserInfo2;
import com.ixvivel.ec.ui.account.PhoneLoginActivity;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The start: the launcher goes on to the login when logged out, to the home tabs when logged in. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void loggedOutStartOpensLogin() {
        ((ECApplication) RuntimeEnvironment.getApplication()).loggedIn = false;
        assertEquals(PhoneLoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void loggedInStartOpensHomeWithFiveTabs() {
        ECApplication app = (ECApplication) RuntimeEnvironment.getApplication();
        app.loggedIn = true;
        app.userInfo = JSON.parseObject("{\"uid\":\"10001\",\"xn\":{\"uid\":\"10001\"},\"cookies\":{\"uid\":\"10001\"}}", UserInfo2.class);
        Intent toMain = next();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        int[] names = {R.id.act_main_bottom_navigator_tv_name1, R.id.act_main_bottom_navigator_tv_name2,
                R.id.act_main_bottom_navigator_tv_name3, R.id.act_main_bottom_navigator_tv_name4, R.id.act_main_bottom_navigator_tv_name5};
        StringBuilder tabs = new StringBuilder();
        for (int id : names) {
            tabs.append(((TextView) main.findViewById(id)).getText()).append(' ');
        }
        assertEquals("店铺 圈子 消息 红包 收入 ", tabs.toString());
    }

    /** Starts the launcher and returns the screen it goes on to after the start page. */
    private static Intent next() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
