/*
 * Stand-in for the Alipay SDK's PayTask (not served), plain billing: no payment service is reached and
 * every order answers unpaid (resultStatus 6001, not completed), in the "key={value};" form that
 * PayResult parses.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Both arguments are ignored and nothing is shown, where the SDK's pay runs the Alipay
        // payment for orderInfo.
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
