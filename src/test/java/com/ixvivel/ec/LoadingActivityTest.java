/*
 * Runs the launcher, home and login screens under Robolectric against the local backend. next
 * drives LoadingActivity until it starts another screen and returns that Intent. logIn puts a user
 * straight into ECApplication's fields. states and state record which parts of a screen's error
 * view and data area show after each ViewCallback call.
 */
package com.ixvivel.ec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.ec.model.data.UserInfo;
import com.ixvivel.ec.net.result.ViewCallback;
import com.ixvivel.ec.service.CheckLauncherAdsService;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.ixvivel.ec.ui.account.PhoneLoginActivity;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static com.ixvivel.ec.Idle.waitFor;


/** The start: the launcher goes on to the login when logged out, to the home tabs when logged in. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void loggedOutStartOpensLogin() {
        ((ECApplication) RuntimeEnvironment.getApplication()).loggedIn = false;
        // The Intent the launcher started is compared with PhoneLoginActivity by the class name of
        // its component.
        assertEquals(PhoneLoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void loggedInStartOpensHomeWithFiveTabs() {
        logIn();
        // The Intent LoadingActivity produced is passed on, so MainActivity starts with whatever
        // it carries.
        Intent toMain = next();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        int[] names = {R.id.act_main_bottom_navigator_tv_name1, R.id.act_main_bottom_navigator_tv_name2,
                R.id.act_main_bottom_navigator_tv_name3, R.id.act_main_bottom_navigator_tv_name4, R.id.act_main_bottom_navigator_tv_name5};
        // Each name is followed by a space, so the expected string ends with one too.
        StringBuilder tabs = new StringBuilder();
        for (int id : names) {
            tabs.append(((TextView) main.findViewById(id)).getText()).append(' ');
        }
        assertEquals("店铺 圈子 消息 红包 收入 ", tabs.toString());
    }

    /** A stored menu of three items gives three tabs; the other two slots are hidden. */
    @Test
    public void shortStoredMenuShowsItsTabsAlone() {
        logIn();
        // The stored items carry icon_idx 0, 2 and 4, yet the third item is expected in slot 3:
        // slots fill in list order, not by icon index.
        SharedPrefsHelper.make(RuntimeEnvironment.getApplication()).setStringData("navigator", "[{\"name\":\"店铺\",\"link\":\"https://m.store.example/goods/shop/show\",\"icon_idx\":0},"
                + "{\"name\":\"消息\",\"link\":\"msg\",\"icon_idx\":2},{\"name\":\"收入\",\"link\":\"https://m.store.example/personal/center/\",\"icon_idx\":4}]");
        // Built without an Intent, so MainActivity has only the stored menu and the logged-in
        // application fields to go on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("收入", ((TextView) main.findViewById(R.id.act_main_bottom_navigator_tv_name3)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.act_main_layout_tab4).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.act_main_layout_tab5).getVisibility());
    }

    /**
     * The base screens' states: empty shows "no data" without retry, an error shows the retry, a later answer
     * shows the data again; a fragment's recreated view gets its own error view.
     */
    @Test
    public void baseScreensShowEmptyErrorAndDataStates() {
        logIn();
        // Each state reads error view / text / retry / data. Empty shows the error view with the
        // empty text and no retry. Error shows the failure text with retry. After the answer only
        // the data shows, while text and button keep their last values because only their
        // container is hidden.
        String states = "error/Σ( ° △ °|||)\n暂无数据/-/- | error/网络连接失败/retry/- | -/网络连接失败/retry/data";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // root is a supplier read after each step; this matters for the fragment, whose getView
        // returns a new view once it is recreated.
        assertEquals(states, states(main, () -> main.baseLayout));
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        assertEquals(states, states(login, () -> login.baseLayout));
        FragmentManager fragments = main.getSupportFragmentManager();
        BaseFragment tab = (BaseFragment) fragments.getFragments().get(0);
        assertEquals(states, states(tab, tab::getView));
        // Detaching and reattaching destroys and rebuilds the fragment's view, so the second check
        // covers the error view of the new view rather than the old one.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        assertEquals(states, states(tab, tab::getView));
    }

    /** The launcher ad check stops its service, when it fetches the image and when the image is already on disk. */
    @Test
    public void launcherAdCheckStopsItsService() {
        // The second pass runs after the first one has saved the image, which covers the
        // already-downloaded path.
        for (int check = 0; check < 2; check++) {
            // Only create is called, with no start command, so the service is expected to stop
            // itself from its creation alone; waitFor pumps the looper until it does.
            ServiceController<CheckLauncherAdsService> ads = Robolectric.buildService(CheckLauncherAdsService.class).create();
            waitFor(() -> shadowOf(ads.get()).isStoppedBySelf());
        }
    }

    private static void logIn() {
        ECApplication app = (ECApplication) RuntimeEnvironment.getApplication();
        app.loggedIn = true;
        // Only the in-memory login is set; nothing goes into shared preferences, so it lasts only
        // as long as the current application object.
        app.userInfo = JSON.parseObject("{\"uid\":\"10001\",\"xn\":{\"uid\":\"10001\"},\"cookies\":{\"uid\":\"10001\"}}", UserInfo.class);
    }

    /** Empty, then error, then an answer with data: each time the error view, its text and retry button, and the data area. */
    private static String states(ViewCallback screen, Supplier<View> root) {
        // The screen must implement both ViewCallback and ResponseListener, since the answer below
        // is delivered through a cast.
        StringBuilder shown = new StringBuilder();
        screen.showStateEmpty();
        shown.append(state(root.get())).append(" | ");
        screen.showStateError();
        shown.append(state(root.get())).append(" | ");
        ((ResponseListener) screen).onSuccess("{\"code\":200,\"msg\":\"ok\",\"data\":\"\"}", 9);
        // The answer has code 200 and an empty data string; its second argument is passed as the
        // test gives it.
        return shown.append(state(root.get())).toString();
    }

    private static String state(View root) {
        TextView button = root.findViewById(R.id.view_neterror_tv_btn);
        TextView text = root.findViewById(R.id.view_neterror_tv_text);
        // The retry button's parent is taken as the error view, so error/ or -/ reflects that
        // container, while /retry/ reflects the button's own visibility even when its container is
        // hidden.
        return (((View) button.getParent()).getVisibility() == View.VISIBLE ? "error/" : "-/") + text.getText()
                + (button.getVisibility() == View.VISIBLE ? "/retry/" : "/-/")
                + (root.findViewById(R.id.base_data).getVisibility() == View.VISIBLE ? "data" : "-");
    }

    /** Starts the launcher and returns the screen it goes on to after the start page. */
    private static Intent next() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        // Five seconds of looper time let the start page's delayed hand-over fire without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Robolectric records started activities instead of launching them, so this pops the first
        // Intent LoadingActivity asked for.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
