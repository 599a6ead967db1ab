/*
 * Bean for a user, with two nested value types for the xn account and the web cookies. Every
 * field, nested objects included, is null until set. Readers must null-check xn and cookies before
 * going deeper: getCookies().getOpenid() throws when cookies is null.
 */
package com.ixvivel.ec.model.data;

/**
 * The user: the logged-in user the login answers (uid, token, nickname, headimgurl, xn, cookies),
 * also the user carried inside OrderInfo (headimgurl, nickname, token). Fields are null until set.
 */
public class UserInfo {

    private String uid;
    private String headimgurl;
    private String nickname;
    private String token;
    private Xn xn;
    private Cookies cookies;

    public String getUid() {
        return uid;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }

    public Xn getXn() {
        return xn;
    }

    public Cookies getCookies() {
        return cookies;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setXn(Xn xn) {
        this.xn = xn;
    }

    public void setCookies(Cookies cookies) {
        this.cookies = cookies;
    }

    /** 用户在 xn 站点的账号 */
    public static class Xn {
        /**
         * A separate field from the outer uid, so the xn account id can differ from the app's user
         * id.
         */
        private String uid;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    /** 写入网页的 cookie 值 */
    public static class Cookies {
        /**
         * Another uid, independent of both UserInfo.uid and Xn.uid. The three are set through
         * their own setters and never copied from one another.
         */
        private String uid;
        private String openid;
        private String wechat_id;

        public String getUid() {
            return uid;
        }

        public String getOpenid() {
            return openid;
        }

        public String getWechat_id() {
            return wechat_id;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setWechat_id(String wechat_id) {
            this.wechat_id = wechat_id;
        }
    }
}
