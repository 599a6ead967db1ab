/*
 * Runs a QQ login in a titleless activity and hands the user's profile back to the caller as the
 * activity result. onCreate starts the SDK login with AuthListener, and the SDK's reply comes back
 * through onActivityResult to that same listener. On success the token and openid are stored on
 * the Tencent instance, and a worker thread queries graphUrl. The handler then reads unionId on
 * the main thread and calls fetchUserInfo, which sets RESULT_OK with the profile extras. Cancel
 * and error paths finish without calling setResult, so the caller receives RESULT_CANCELED.
 */
package com.ixvivel.libs.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.share.util.HttpUtil;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthActivity extends Activity {
    protected static final String TAG = null;
    private final int flags = 0;
    private Tencent tencent;
    private AuthListener loginListener;
    private String openId;
    private String unionId;
    /**
     * Endpoint queried with the access token; its reply is parsed in handler for unionid.
     */
    private final String graphUrl = "https://graph.qq.com/oauth2.0/me";
    long startTime;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK delivers the login outcome to loginListener through this call, so it must
        // receive the same listener object that was passed to login.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is set; this activity shows no layout of its own.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        startTime = System.currentTimeMillis();
        if (tencent == null) {
            tencent = Tencent.createInstance(ShareConfig.getInstance(getApplication()).getTencentAppId(),
                getApplicationContext());
        }
        // Created before login, because onActivityResult passes this field back to the SDK.
        loginListener = new AuthListener();
        tencent.login(this, ShareConfig.getInstance(getApplication()).getTencentSCOPE(), loginListener);
    }

    private class AuthListener implements IUiListener {
        @Override
        public void onCancel() {
            ToastUtil.showToastLong(getApplicationContext(), "已取消授权登录");
            finish();
        }

        @Override
        public void onComplete(Object response) {
            try {
                // getString throws JSONException when a key is missing, which leads to the catch
                // below that toasts and finishes.
                JSONObject obj = (JSONObject) response;
                openId = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                // If any of the three values is empty, nothing further happens and the activity
                // stays open.
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                    // Stored on the Tencent instance so that fetchUserInfo's getQQToken later
                    // carries this token and openid.
                    tencent.setAccessToken(accessToken, expires);
                    tencent.setOpenId(openId);
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("access_token", accessToken);
                    params.put("unionid", "1");
                    // The HTTP call runs off the main thread, and its result is posted to handler
                    // with what 0 so parsing and UI work happen on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String result = HttpUtil.get(graphUrl, params);
                            Message msg = new Message();
                            msg.obj = result;
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            } catch (JSONException e) {
                ToastUtil.showToastLong(QQAuthActivity.this, "登录失败，请重试");
                e.printStackTrace();
                QQAuthActivity.this.finish();
            }

        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showToastShort(getApplicationContext(), uiError.errorMessage);
            finish();
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A null or empty reply means the request failed, so the activity finishes without a
            // result.
            if (msg.obj == null || ((String) msg.obj).equals("")) {
                showToast("加载失败，请检查网络");
                finish();
            } else {
                if (msg.what == 0) { // 获取unionid
                    String result = (String) msg.obj;
                    try {
                        // Keeps only the text from the first '{' to the last '}', so a reply like
                        // "cb( {...} );" yields "{...}". With no braces, indexOf gives -1,
                        // substring throws, and the catch handles it.
                        String json = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                        LogUtil.d(json);
                        JSONObject jo = new JSONObject(json);
                        jo.optString("client_id");
                        jo.optString("openid");
                        // optString returns "" when the key is absent. If parsing failed, unionId
                        // keeps its earlier value, which is null on a fresh activity.
                        unionId = jo.optString("unionid");
                    } catch (JSONException | IndexOutOfBoundsException e) {
                        LogUtil.d("获取QQunionid失败");
                        e.printStackTrace();
                    }

                    // Runs whether or not unionid was found, so the login still completes without
                    // it.
                    fetchUserInfo();
                }

            }
        }
    };

    protected void showToast(String toastMsg) {
        ToastUtil.showToastShort(getApplicationContext(), toastMsg);
    }

    /**
     * Relies on the token and openid that AuthListener.onComplete set on tencent.
     */
    private void fetchUserInfo() {
        final QQToken token = tencent.getQQToken();
        UserInfo info = new UserInfo(getApplicationContext(), token);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onCancel() {
                LogUtil.d(TAG, "取消获取QQ用户信息");
                QQAuthActivity.this.finish();
            }

            @Override
            public void onComplete(Object o) {
                try {
                    JSONObject j = new JSONObject(o.toString());
                    LogUtil.d(TAG, "QQ详细信息:" + o.toString());
                    String face = j.optString("figureurl_qq_2");
                    String nickname = j.optString("nickname");
                    String genserStr = j.optString("gender");
                    String openid = token.getOpenId();
                    // Only the exact value "男" maps to "1"; anything else, including a missing
                    // gender (""), maps to "2".
                    String gender = genserStr.equals("男") ? "1" : "2";
                    Intent intent = new Intent();
                    intent.putExtra("face", face);
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("gender", gender);
                    intent.putExtra("openid", openid);
                    intent.putExtra("unionid", unionId);
                    // The caller reads the extras face, nickname, gender, openid and unionid;
                    // unionid may be null or empty.
                    setResult(Activity.RESULT_OK, intent);
                    QQAuthActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    QQAuthActivity.this.finish();
                }
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtil.showToastLong(getApplicationContext(), "获取用户信息出错，登录失败，请稍后重试");
                QQAuthActivity.this.finish();
            }
        });

    }
}
