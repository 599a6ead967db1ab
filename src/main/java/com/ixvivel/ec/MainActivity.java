package com.ixvivel.ec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.dialog.DialogUtils;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.ec.adapter.NavItemAdapter;
import com.ixvivel.ec.bean.NavItem;
import com.ixvivel.ec.support.NotificationHelper;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.ec.fragment.VideoFragment;
import com.ixvivel.ec.ui.WebFragment;
import com.ixvivel.ec.view.fragmentnavigaor.FragmentNavigator;
import com.ixvivel.libs.notification.NotificationBuilder;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.views.supertoast.SuperToast;

import java.util.List;

/**
 * 应用主界面
 */
public class MainActivity extends BaseFragmentActivity implements Handler.Callback {

    private FragmentNavigator fragmentNavigator;
    private RelativeLayout[] tabLayouts;
    private TextView[] tabLabels;
    private int selectedTabColor;
    private int normalTabColor;
    private ImageView[] tabIcons;
    private int selectedTab = 0;
    private TextView messageBadge;
    private boolean resumed;
    private List<NavItem> navItems;
    private long lastBackPressTime;
    private Handler delayHandler;
    private Messenger serviceMessenger;

    // 默认底部导航栏配置
    private String defaultNavigatorJson = "[{\"name\":\"店铺\",\"link\":\"https://m.store.example/goods/shop/show\",\"icon_idx\":0},{\"name\":\"圈子\",\"link\":\"https://m.store.example/club/topic\",\"icon_idx\":1},{\"name\":\"消息\",\"link\":\"msg\",\"icon_idx\":2},{\"name\":\"红包\",\"link\":\"https://m.store.example/personal/invite\",\"icon_idx\":3},{\"name\":\"收入\",\"link\":\"https://m.store.example/personal/center/\",\"icon_idx\":4}]";
    private int[] selectedIcons = {
            R.drawable.ic_icon_tab_store_selected,
            R.drawable.ic_icon_tab_news_selected,
            R.drawable.ic_icon_tab_msg_selected,
            R.drawable.ic_icon_tab_redbag_selected,
            R.drawable.ic_icon_tab_income_selected
    };
    private int[] normalIcons = {
            R.drawable.ic_icon_tab_store_normal,
            R.drawable.ic_icon_tab_news_normal,
            R.drawable.ic_icon_tab_msg_normal,
            R.drawable.ic_icon_tab_redbag_normal,
            R.drawable.ic_icon_tab_income_normal
    };
    /**
     * Replies are handled by this activity's handleMessage on the thread that constructed it.
     */
    private Messenger replyMessenger = new Messenger(new Handler(this));

    private BroadcastReceiver messageNewsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 监听到新消息时，显示消息数量
            if (messageBadge != null) {
                // A zero or negative count hides the badge.
                if (app.messageNewsNumber <= 0) {
                    messageBadge.setVisibility(View.GONE);
                } else {
                    messageBadge.setVisibility(View.VISIBLE);
                    // Counts above 99 are shown as "99".
                    messageBadge.setText(app.messageNewsNumber > 99 ? "99" : String.valueOf(app.messageNewsNumber));
                }
            }
        }
    };

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the slot index set in initListener.
            int position = (int) v.getTag();
            showTab(position, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_layout);

        resumed = true;
        app.mainActivityAlive = true;

        // The notification prompt is shown only on API 21 and above, and only when notifications
        // are off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !NotificationHelper.isNotificationEnabled(this)) {
            DialogUtils.showDialog(this, "通知功能",
                    "请打开通知功能，以便消息能及时通知您！\n勾选显示通知或在通知管理里打开", "去设置", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.dialog_prompt_btn_ok:
                                    NotificationHelper.requestPermission(MainActivity.this);
                                    break;
                            }
                        }
                    }, true, true);
        }

        // 初始化底部导航栏
        initListener();

        // initListener must run first because it creates fragmentNavigator. Saved state is then
        // restored into that new instance.
        fragmentNavigator.onCreate(savedInstanceState);

        // 注册监听广播
        registerReceiver(messageNewsReceiver, new IntentFilter("intent_action_message_news_com.ixvivel.xht"));
        registerReceiver(loginOutReceiver, new IntentFilter("intent_action_login_out_com.ixvivel.xht"));
        registerReceiver(showMessageReceiver, new IntentFilter("intent_action_show_msg_fragment_com.ixvivel.xht"));

        delayHandler = new Handler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 每天刷新一次导航栏
        if (!resumed && prefsHelper.getLongData("navigatorRefreshTime", 0L) < System.currentTimeMillis() - 24 * 3600 * 1000) {
            prefsHelper.setLongData("navigatorRefreshTime", System.currentTimeMillis());

            // 获取本地设置，如果没有，则使用默认设置
            String json = prefsHelper.getStringData("navigator", null);
            navItems = JSONArray.parseArray(TextUtils.isEmpty(json) ? defaultNavigatorJson : json, NavItem.class);
            // 记录当前位置
            selectedTab = fragmentNavigator.getCurrentPosition() < navItems.size() ? fragmentNavigator.getCurrentPosition() : navItems.size() - 1;
            // 删除所有的Fragment
            fragmentNavigator.removeAllFragment();

            // 重新初始化
            initListener();
        }
    }

    @Override
    protected void initData() {
        // 获取本地设置，如果没有，则使用默认设置
        String json = prefsHelper.getStringData("navigator", null);
        navItems = JSONArray.parseArray(TextUtils.isEmpty(json) ? defaultNavigatorJson : json, NavItem.class);

        Intent intent = getIntent();
        selectedTab = intent.getIntExtra("tabPosition", 0);

        // -1 in the tabPosition extra asks for the message tab, meaning the item whose link is
        // "msg". If several items match, the last matching index wins.
        if (selectedTab == -1) {
            for (int i = 0; i < navItems.size(); i++) {
                if ("msg".equals(navItems.get(i).getLink())) {
                    selectedTab = i;
                }
            }
        } else if (selectedTab < 0 || selectedTab >= navItems.size()) {
            selectedTab = 0;
        }

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        NavItemAdapter itemAdapter = new NavItemAdapter(navItems);
        fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), itemAdapter, R.id.act_main_layout_container);
        fragmentNavigator.setDefaultPosition(selectedTab);

        tabLayouts = new RelativeLayout[5];
        tabLayouts[0] = (RelativeLayout) find(R.id.act_main_layout_tab1);
        tabLayouts[1] = (RelativeLayout) find(R.id.act_main_layout_tab2);
        tabLayouts[2] = (RelativeLayout) find(R.id.act_main_layout_tab3);
        tabLayouts[3] = (RelativeLayout) find(R.id.act_main_layout_tab4);
        tabLayouts[4] = (RelativeLayout) find(R.id.act_main_layout_tab5);

        tabIcons = new ImageView[5];
        tabIcons[0] = (ImageView) find(R.id.act_main_bottom_navigator_iv_icon1);
        tabIcons[1] = (ImageView) find(R.id.act_main_bottom_navigator_iv_icon2);
        tabIcons[2] = (ImageView) find(R.id.act_main_bottom_navigator_iv_icon3);
        tabIcons[3] = (ImageView) find(R.id.act_main_bottom_navigator_iv_icon4);
        tabIcons[4] = (ImageView) find(R.id.act_main_bottom_navigator_iv_icon5);

        tabLabels = new TextView[5];
        tabLabels[0] = (TextView) find(R.id.act_main_bottom_navigator_tv_name1);
        tabLabels[1] = (TextView) find(R.id.act_main_bottom_navigator_tv_name2);
        tabLabels[2] = (TextView) find(R.id.act_main_bottom_navigator_tv_name3);
        tabLabels[3] = (TextView) find(R.id.act_main_bottom_navigator_tv_name4);
        tabLabels[4] = (TextView) find(R.id.act_main_bottom_navigator_tv_name5);

        int[] badgeIds = {R.id.act_main_bottom_navigator_tv_new1,
                R.id.act_main_bottom_navigator_tv_new2,
                R.id.act_main_bottom_navigator_tv_new3,
                R.id.act_main_bottom_navigator_tv_new4,
                R.id.act_main_bottom_navigator_tv_new5};

        int selectedPos = fragmentNavigator.getCurrentPosition();
        if (selectedPos >= navItems.size()) selectedPos = 0;
        
        selectedTabColor = getResources().getColor(R.color.color_tab_selected);
        normalTabColor = getResources().getColor(R.color.color_tab_normal);

        // The loop runs over the five layout slots; a slot past the end of a shorter nav list is
        // hidden.
        for (int i = 0; i < tabLayouts.length; i++) {
            tabLayouts[i].setVisibility(i < navItems.size() ? View.VISIBLE : View.GONE);
            if (i >= navItems.size()) continue;
            tabLayouts[i].setTag(i);
            tabLayouts[i].setOnClickListener(tabClickListener);

            LogUtil.logError(navItems.get(i).getName() + "---" + navItems.get(i).getLink());

            // The tab whose link is "msg" owns the unread badge. Its badge view is chosen by slot
            // index from badgeIds.
            if ("msg".equals(navItems.get(i).getLink())) {
                messageBadge = (TextView) find(badgeIds[i]);
            }
            tabLabels[i].setText(navItems.get(i).getName());
            if (selectedPos == i) {
                tabIcons[i].setImageResource(selectedIcons[i]);
                tabLabels[i].setTextColor(selectedTabColor);
            } else {
                tabIcons[i].setImageResource(normalIcons[i]);
                tabLabels[i].setTextColor(normalTabColor);
            }
        }

        showTab(selectedPos, true);

        if (messageBadge != null) {
            if (app.messageNewsNumber <= 0) {
                messageBadge.setVisibility(View.GONE);
            } else {
                messageBadge.setVisibility(View.VISIBLE);
                messageBadge.setText(app.messageNewsNumber > 99 ? "99" : String.valueOf(app.messageNewsNumber));
            }
        }

        // The fetched config is only stored by handleJson. It takes effect the next time initData
        // or the daily refresh parses it.
        fetchNavigatorConfig();
    }

    private void fetchNavigatorConfig(){
        HttpParams params = new HttpParams();
        params.put("app", "xht");
        // Request id 0 identifies this call in handleJson, handleNetErr and handleResult400.
        HttpHelper.postCustomFixedParams("https://app.m.store.example/common/config/menu", HttpHelper.customSignRequestParamsEC(params), 0, this);
    }

    @Override
    public void handleJson(String json, int requestID, boolean isCache) {
        super.handleJson(json, requestID, isCache);
        switch (requestID) {
            case 0:
                // The response text is stored as-is and parsed into the nav list later.
                prefsHelper.setStringData("navigator", json);
                break;
        }

    }

    /**
     * 显示某一个Tab。
     *
     * @param position Tab位置
     * @param force    是否强制显示
     */
    private void showTab(final int position, boolean force) {
        Fragment currentFragment = fragmentNavigator.getCurrentFragment();
        if (currentFragment instanceof WebFragment) {
            // Tapping the tab already shown reloads its web page. Switching tabs always pauses
            // video in the current web fragment first.
            if (fragmentNavigator.getCurrentPosition() == position) {
                ((WebFragment) currentFragment).refreshWebview();
            }
            ((WebFragment) currentFragment).left2PauseVideo();
        }
        fragmentNavigator.showFragment(position, force, true);

        for (int i = 0; i < navItems.size(); i++) {
            if (position == i) {
                tabLabels[i].setTextColor(selectedTabColor);
                // Icons are picked by each item's icon_idx rather than its slot, so icon_idx must
                // lie in 0..4 to index the five-entry icon arrays.
                tabIcons[i].setImageResource(selectedIcons[navItems.get(i).getIcon_idx()]);
            } else {
                tabLabels[i].setTextColor(normalTabColor);
                tabIcons[i].setImageResource(normalIcons[navItems.get(i).getIcon_idx()]);
            }
        }

        // Opening the message tab counts as reading. The counter is reset, persisted and the
        // notifications are cleared.
        if ("msg".equals(navItems.get(position).getLink())) {
            if (messageBadge != null) messageBadge.setVisibility(View.GONE);
            app.messageNewsNumber = 0;
            prefsHelper.setIntData("message_news_number", app.messageNewsNumber);
            // 取消通知
            new NotificationBuilder(this).clearAll();
        }
    }

    // 关闭所有界面并退出
    private void exitApp() {
        sendBroadcast(new Intent("jky_finishall"));
        finish();
    }

    @Override
    public boolean disableListener() {
        if (isFinishing()) {
            return true;
        }
        return false;
    }

    @Override
    public void handleNetErr(okhttp3.Call httpCall, Response response, Exception err, int requestID) {
        // Failures of the nav config request are silent, so the stored or default config keeps
        // being used.
        switch (requestID) {
            case 0:
                // 刷新底部导航栏的时候，如果报错，则不处理
                return;
            default:
                break;
        }
        super.handleNetErr(httpCall, response, err, requestID);
    }

    private BroadcastReceiver loginOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            app.loggedIn = false;
            prefsHelper.setBooleanData("isLogin", false);
            PageNavigator.toLoadingAndLogin(MainActivity.this, true);
            // The login flow is started before the finish-all broadcast, so a screen remains after
            // the others close.
            sendBroadcast(new Intent("jky_finishall"));
        }
    };

    private BroadcastReceiver showMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int position = 0;
            if (intent != null) {
                position = intent.getIntExtra("tab_pos", 0);
            }

            // Uses the same -1 convention as tabPosition. Positions outside the list, including a
            // -1 with no "msg" item, are ignored.
            if (position == -1) {
                for (int i = 0; i < navItems.size(); i++) {
                    if ("msg".equals(navItems.get(i).getLink())) {
                        position = i;
                    }
                }
            }

            if (position < 0 || position >= navItems.size()) {
                return;
            }

            showTab(position, false);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTimeMillis = System.currentTimeMillis();
            // Two back presses within 800 ms exit the app. A single press, or one after a longer
            // gap, only shows the hint. Returning true consumes the key, so the default back
            // handling never finishes the activity.
            if ((currentTimeMillis - lastBackPressTime) > 800) {
                showToast("再按一次退出程序");
                lastBackPressTime = currentTimeMillis;
            } else {
                SuperToast.cancelAllSuperToasts();
                exitApp();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Navigator state goes into the same bundle that onCreate passes back to
        // fragmentNavigator.onCreate.
        fragmentNavigator.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so the next onResume can run the daily check.
        resumed = false;
    }

    @Override
    public void handleResult400(String message, int requestID) {
        switch (requestID) {
            case 0:
                // 0号接口不处理
                break;
            default:
                super.handleResult400(message, requestID);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.logInfo("mainact requestCode = " + requestCode);
        LogUtil.logInfo("mainact resultCode = " + resultCode);

        Fragment currentFragment = fragmentNavigator.getCurrentFragment();
        // Results are forwarded only when the current fragment is a WebFragment, or the video tab
        // that may show one.
        if (currentFragment instanceof WebFragment || currentFragment instanceof VideoFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.mainActivityStarted = false;
        app.mainActivityAlive = false;
        if (messageNewsReceiver != null) {
            unregisterReceiver(messageNewsReceiver);
        }
        if (loginOutReceiver != null) {
            unregisterReceiver(loginOutReceiver);
        }

        if (showMessageReceiver != null) {
            unregisterReceiver(showMessageReceiver);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 schedules message 2 one second later. Message 2 sends what=0 to
                // serviceMessenger with replyMessenger as the reply target, so replies come back
                // to handleMessage. serviceMessenger must be set before message 2 fires.
                delayHandler.sendEmptyMessageDelayed(2, 1000);
                break;
            case 2:
                try {
                    Message request = Message.obtain(null, 0);
                    request.replyTo = replyMessenger;
                    serviceMessenger.send(request);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }
}
