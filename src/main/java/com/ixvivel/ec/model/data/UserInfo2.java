package com.ixvivel.ec.model.data;

/**
 * User fields carried inside OrderInfo: headimgurl, nickname and token, all null until set.
 */
public class UserInfo2 {

    private String headimgurl;
    private String nickname;
    private String token;

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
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
}
