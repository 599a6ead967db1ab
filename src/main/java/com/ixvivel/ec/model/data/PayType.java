/*
 * Holds two independent flags, alipay and wx, which both default to false; nothing here stops both
 * or neither from being set.
 */
package com.ixvivel.ec.model.data;

public class PayType {
    private boolean alipay;
    private boolean wx;

    public boolean isAlipay() {
        return alipay;
    }

    public boolean isWx() {
        return wx;
    }

    public void setAlipay(boolean alipay) {
        this.alipay = alipay;
    }

    public void setWx(boolean wx) {
        this.wx = wx;
    }
}
