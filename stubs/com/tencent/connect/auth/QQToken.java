/* Stand-in for the QQ open SDK (not served): the signed-in token, holding the openid Tencent was given. */
package com.tencent.connect.auth;

public class QQToken {
    private String openId;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
