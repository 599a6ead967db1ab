/*
 * Receives the WeChat payment result through the SDK and broadcasts it as
 * "intent_action_weixin_pay_xht", then closes. The API is created with WechatPay.appId, and the
 * broadcast's "flag" extra carries BaseResp.errCode unchanged.
 */
package com.ixvivel.ec.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvivel.ec.support.WechatPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付的结果：以广播"intent_action_weixin_pay_xht"发出，extra "flag"为微信的错误码（0表示支付成功）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WechatPay.appId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the latest delivery when this Activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are broadcast; other response types close the Activity without
        // sending anything.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("intent_action_weixin_pay_xht");
            // Error code 0 (ERR_OK) means success; every other value is a failure or cancellation
            // for the receiver to handle.
            intent.putExtra("flag", resp.errCode);
            sendBroadcast(intent);
        }
        finish();
    }
}
