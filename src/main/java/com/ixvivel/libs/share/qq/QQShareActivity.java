/*
 * Shares a link, with its title, description and image, through the Tencent SDK from a titleless
 * activity, then reports the outcome to ShareCallbackManager. onCreate reads these values from the
 * launching intent, prefixes the URL with a scheme when needed, and uses shareFlag to choose
 * between a QQ share and a Qzone share. The SDK's reply returns through onActivityResult to the
 * same ShareListener. Each listener callback shows a toast, notifies ShareCallbackManager and
 * finishes the activity.
 */
package com.ixvivel.libs.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.share.callback.ShareCallbackManager;
import com.ixvivel.libs.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareActivity extends Activity {

    private Tencent tencent;
    private IUiListener listener;

    /**
     * Qzone takes its images as a list, so the single URL is wrapped in a one-element list.
     * QQShare passes it as a plain string.
     */
    private void shareToQzone(String title, String summary, String url, String imageUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        ArrayList<String> imageUrlList = new ArrayList<String>();
        imageUrlList.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrlList);
        tencent.shareToQzone(this, params, listener);
    }
    public void QQShare(String ptitle, String pdesc, String purl, String iconUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", ptitle);
        params.putString("summary", pdesc);
        params.putString("targetUrl", purl);
        // The app name comes from ShareConfig rather than from the intent.
        params.putString("appName", ShareConfig.getInstance(getApplication()).getAppName());
        params.putString("imageUrl", iconUrl);
        tencent.shareToQQ(this, params, listener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the share result so the SDK can call listener. Without this, the ShareListener
        // callbacks have no route back.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (tencent == null){
            tencent = Tencent.createInstance(ShareConfig.getInstance(getApplication()).getTencentAppId(), getApplicationContext());
        }
        // A missing shareFlag defaults to 0, which is a QQ share.
        int shareFlag = getIntent().getIntExtra("shareFlag", 0);
        String p_url = getIntent().getStringExtra("url");
        String p_title = getIntent().getStringExtra("title");
        String p_description = getIntent().getStringExtra("description");
        String iconUrl = getIntent().getStringExtra("imageUrl");
        // Assigned before either share call, since both pass listener to the SDK.
        listener = new ShareListener();
        if (!p_url.contains("http://") && !p_url.contains("https://")) {
            p_url = "http://" + p_url;
        }
        // Any flag other than 0 or 1 starts no share, and the activity stays open.
        if (shareFlag == 0) {
            QQShare(p_title, p_description, p_url, iconUrl);
        } else if (shareFlag == 1) {
            shareToQzone(p_title, p_description, p_url, iconUrl);
        }
    }

    private class ShareListener implements IUiListener {

        @Override
        public void onCancel() {
            ToastUtil.showToastLong(QQShareActivity.this, "已取消QQ分享");
            // A cancel is reported to the callback manager as an error, the same as onError.
            ShareCallbackManager.getInstance().CallBackErr();
            QQShareActivity.this.finish();
        }

        @Override
        public void onComplete(Object response) {
            ToastUtil.showToastLong(QQShareActivity.this, "已成功分享");
            ShareCallbackManager.getInstance().CallBackSucceed();
            QQShareActivity.this.finish();
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.showToastLong(QQShareActivity.this, "QQ分享失败");
            ShareCallbackManager.getInstance().CallBackErr();
            QQShareActivity.this.finish();
        }

    }
}
