/*
 * Receives WeChat results through the SDK's IWXAPIEventHandler and then closes at once. A
 * successful login authorisation that the app marked pending in ECApplication.wechatLoginPending
 * sends its code in a broadcast. Share results go to ShareCallbackManager as success or error. The
 * Activity holds no UI of its own.
 */
package com.ixvivel.ec.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvivel.ec.ECApplication;
import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.share.callback.ShareCallbackManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享和授权登录的结果：分享结果交给ShareCallbackManager；网页发起的授权（app.wechatLoginPending）
 * 得到的code以广播"intent_action_weixin_check_pay_xht"（extra "code"）发给网页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from ShareConfig, which is not the id the pay entry uses.
        api = WXAPIFactory.createWXAPI(this, ShareConfig.getInstance(this).getWXAppid(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the latest WeChat delivery when this Activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the Activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            ECApplication app = (ECApplication) getApplication();
            // Clearing the flag makes one pending login broadcast only once. A failed or
            // unrequested authorisation sends nothing and leaves the flag as it was.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && app.wechatLoginPending) {
                app.wechatLoginPending = false;
                Intent intent = new Intent("intent_action_weixin_check_pay_xht");
                // The cast holds because the response type is COMMAND_SENDAUTH.
                intent.putExtra("code", ((SendAuth.Resp) resp).code);
                sendBroadcast(intent);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ShareCallbackManager.getInstance().CallBackSucceed();
            } else {
                ShareCallbackManager.getInstance().CallBackErr();
            }
        }
        // Runs for every response, including types not handled above.
        finish();
    }
}
