/*
 * Splash screen that shows the cached launcher ad, waits, then routes by login state. It also
 * keeps a static reference to the live instance.
 */
package com.ixvivel.ec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.libs.util.SharedPrefsHelper;

import java.io.File;

/**
 * 启动页：显示 CheckLauncherAdsService 缓存的广告图，然后按登录状态进入登录页或主界面。
 * 带 islogin=true 时直接进入登录页；带 showMessageFrag=true 时进入主界面的消息页。
 */
public class LoadingActivity extends Activity {

    /**
     * Set in onCreate, and cleared in onDestroy only if it still points here, so destroying an
     * older instance cannot wipe a newer one.
     */
    public static LoadingActivity instance;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.act_loading_layout);

        // With islogin the login page opens at once: no timer is posted and this activity is not
        // finished.
        if (getIntent().getBooleanExtra("islogin", false)) {
            PageNavigator.toPhoneLogin(this);
            return;
        }

        long delay = 1000;
        SharedPrefsHelper sph = SharedPrefsHelper.make(this);
        String img = sph.getStringData("launcher_ad_img", "");
        if (!TextUtils.isEmpty(img)) {
            File imgFile = new File(sph.getStringData("launcher_ad_imgpath_" + img, ""));
            if (imgFile.exists()) {
                ((ImageView) findViewById(R.id.act_loading_iv_ad)).setImageBitmap(BitmapFactory.decodeFile(imgFile.getPath()));
                // The ad shows for launcher_ad_last seconds, at least one: 3 gives 3000 ms, and 0
                // or absent gives 1000. Without the image file the default 1000 ms stays.
                delay = Math.max(sph.getIntData("launcher_ad_last", 0), 1) * 1000L;
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goOn();
            }
        }, delay);
    }

    private void goOn() {
        if (((ECApplication) getApplication()).loggedIn) {
            // showMessageFrag maps to -1 for toMain, otherwise 0. Only this branch finishes the
            // splash.
            PageNavigator.toMain(this, getIntent().getBooleanExtra("showMessageFrag", false) ? -1 : 0);
            finish();
        } else {
            PageNavigator.toPhoneLogin(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending goOn so it cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
    }
}
