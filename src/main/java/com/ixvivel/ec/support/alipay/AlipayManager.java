/*
 * Runs an Alipay payment on a new background thread and sends the SDK's raw result string to the
 * caller's Handler as a Message with what set to SDK_PAY_FLAG (10). The caller parses that string,
 * for example with PayResult, on the Handler's own thread.
 */
package com.ixvivel.ec.support.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：在子线程调用支付宝，结果原文以 what=10 发给调用方的Handler
 */
public class AlipayManager {
    public static final int SDK_PAY_FLAG = 10;
    private Activity activity;

    private AlipayManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates a new manager on every call, so no state is shared between payments.
     */
    public static AlipayManager getInstance(Activity activity) {
        return new AlipayManager(activity);
    }

    /**
     * Returns at once; the result arrives later through the handler, which must not be null
     * because the worker thread calls it without a check.
     */
    public void pay(final String payInfo, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow ends, which is why it runs on the
                // worker thread rather than the caller's.
                String result = new PayTask(activity).pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
