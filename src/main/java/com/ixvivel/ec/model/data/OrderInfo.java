/*
 * Groups an order's list of float amounts with its payment type and user; the getters return the
 * stored list and objects themselves, so every caller shares and can change them.
 */
package com.ixvivel.ec.model.data;

import java.util.List;

public class OrderInfo {

    private List<Float> money;
    private PayType pay_type;
    private UserInfo user;

    public List<Float> getMoney() {
        return money;
    }

    public PayType getPay_type() {
        return pay_type;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setMoney(List<Float> money) {
        this.money = money;
    }

    public void setPay_type(PayType pay_type) {
        this.pay_type = pay_type;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
