/*
 * Invisible hop: builds a Weibo send intent from its own extras, launches it, and finishes at
 * once, whether or not Weibo is installed.
 */
package com.ixvivel.libs.share.sina;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixvivel.libs.util.ToastUtil;

import java.io.File;

/**
 * 把文字（标题、内容、链接）和本地图片交给微博客户端分享，然后关闭
 */
public class WBShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.sina.weibo");
        intent.setType("text/plain");
        if (data.getBooleanExtra("hasText", false)) {
            // Joins title, content and URL with spaces. A missing extra becomes the text "null";
            // for example, no urlShare gives "T C null".
            intent.putExtra(Intent.EXTRA_TEXT, data.getStringExtra("titleShare") + " "
                    + data.getStringExtra("contentShare") + " " + data.getStringExtra("urlShare"));
        }
        if (data.getBooleanExtra("hasImage", false)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(data.getStringExtra("imageShare"))));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastShort(this, "您还未安装微博客户端，无法进行微博分享");
        }
        // Sits outside the try, so this activity closes both after a launch and after the toast.
        finish();
    }
}
